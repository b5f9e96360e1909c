/*
 * Bundles one group's Swing controls (a panel, text fields, three combo boxes, two check boxes and
 * an action button), its selection strings and its owning GaltaFen instance into one holder. The
 * constructor only stores the references it is given and does no wiring or validation of its own.
 */
package galtafen;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Holds the UI controls of one group. */
class ControlGroup {
      final JPanel panel;
      final JTextField nameField;
      final JTextField addressField;
      final String[] selections;
      final JButton actionButton;
      final JComboBox<String> firstCombo;
      final JComboBox<String> secondCombo;
      final JComboBox<String> thirdCombo;
      final JTextField valueField;
      final JCheckBox firstCheckBox;
      final JCheckBox secondCheckBox;
      /**
       * This is the only field that is not final and the only one the constructor leaves unset, so
       * it stays null until a caller assigns it.
       */
      JComboBox<String> modeCombo;
      final GaltaFen outer;

      ControlGroup(GaltaFen outer, JPanel panel, JTextField nameField, JTextField addressField, String[] selections, JButton actionButton, JComboBox<String> firstCombo, JComboBox<String> secondCombo, JComboBox<String> thirdCombo, JTextField valueField, JCheckBox firstCheckBox, JCheckBox secondCheckBox) {
         this.outer = outer;
         this.panel = panel;
         this.nameField = nameField;
         this.addressField = addressField;
         this.selections = selections;
         this.actionButton = actionButton;
         this.firstCombo = firstCombo;
         this.secondCombo = secondCombo;
         this.thirdCombo = thirdCombo;
         this.valueField = valueField;
         this.firstCheckBox = firstCheckBox;
         this.secondCheckBox = secondCheckBox;
      }
   }
