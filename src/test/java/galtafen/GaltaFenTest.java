/*
 * Drives GaltaFen as the host would. A GaltaFenData capture of two ES trades is handed over on
 * initialize. The tests then edit the group's fields, click its button, fire focus loss and open
 * the settings panels, checking the feed, values and result label after each step.
 */
package galtafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import velox.gui.StrategyPanel;

class GaltaFenTest {

   /** Trades as AMT ForeSight Data captures them, then GaltaFen attached on the same chart. */
   static GaltaFen attach() {
      // Two trades, 6050 then 6052, five seconds apart; the level checks below are traced against
      // these.
      GaltaFenData data = new GaltaFenData();
      data.initialize("ES", null, null, null);
      data.onTimestamp(1796913000000000000L); // 14:30:00 UTC
      data.onTrade(6050.00, 3, null);
      data.onTimestamp(1796913005000000000L); // 14:30:05
      data.onTrade(6052.00, 1, null);
      data.onRealtimeStart();
      GaltaFen main = new GaltaFen();
      main.initialize("ES", null, null, null);
      return main;
   }

   @Test
   void initializeTakesAndClearsTheSharedBuffer() {
      GaltaFen main = attach();
      assertEquals(2, main.trades.size());
      assertEquals(6052.00, Double.longBitsToDouble(main.trades.get(1)[1]));
      // The hand-over empties the shared list but leaves it in the map.
      assertTrue(GaltaFenData.SHARED_BACKFILL_BUFFER.get("ES").isEmpty());
   }

   @Test
   void theGroupsFieldsSetTheFeedAndTheLevelsHit() throws Exception {
      GaltaFen main = attach();
      ControlGroup group = main.buildGroup();
      group.nameField.setText("VAH");
      group.addressField.setText("localhost");
      // Clearing the address falls back to 127.0.0.1.
      group.addressField.setText("");
      assertEquals("VAH", main.feed.name);
      assertEquals("127.0.0.1", main.feed.address);

      group.valueField.setText("6050");
      // 6050 equals the first trade's price, the only way a first trade can hit.
      assertEquals("VAH hit at 14:30:00", main.result.getText());
      group.valueField.setText("6051.5"); // between the two trades: crossed by the second
      assertEquals("VAH hit at 14:30:05", main.result.getText());
      group.valueField.setText("6060");
      // 6060 lies above both prices, so no pair of trades brackets it.
      assertEquals("VAH not hit", main.result.getText());
      group.valueField.getDocument().insertString(4, "x", null); // typed: 6060x
      // The unparsable text leaves the last number in place.
      assertEquals(6060.0, main.values.number);
      group.valueField.setText("");
      // An empty field sets the price back to NaN.
      assertTrue(Double.isNaN(main.values.number));
   }

   @Test
   void theButtonSelectsTheFeedAndARightClickClearsIt() {
      GaltaFen main = attach();
      ControlGroup group = main.buildGroup();
      group.nameField.setText("VAH");
      group.actionButton.doClick();
      assertEquals("VAH", group.selections[0]);
      assertEquals("VAH @ 127.0.0.1", group.actionButton.getText());

      MouseEvent rightClick = new MouseEvent(group.actionButton, MouseEvent.MOUSE_CLICKED, 0L,
            InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON3);
      // Listeners are called directly, with no event queue dispatching. Every mouse listener on
      // the button gets the event, not only ClearSelectionListener.
      for(MouseListener listener : group.actionButton.getMouseListeners()) {
         listener.mouseClicked(rightClick);
      }
      assertEquals("", group.selections[0]);
      assertEquals("\u2014", group.actionButton.getText());
   }

   @Test
   void focusLossFormatsTheValue() {
      GaltaFen main = attach();
      ControlGroup group = main.buildGroup();
      group.valueField.setText("6051.5");
      Locale locale = Locale.getDefault();
      // A decimal-comma locale, to show that the formatting ignores the default locale.
      Locale.setDefault(Locale.GERMANY); // a decimal comma
      try {
         for(FocusListener listener : group.valueField.getFocusListeners()) {
            listener.focusLost(new FocusEvent(group.valueField, FocusEvent.FOCUS_LOST));
         }
      } finally {
         Locale.setDefault(locale);
      }
      assertEquals("6051.50", group.valueField.getText());
      // The rewritten text fires the price listener again, and the number is unchanged.
      assertEquals(6051.5, main.values.number);
   }

   @Test
   void withoutALicenceOnlyTheLicencePanelShows() {
      StrategyPanel[] panels = attach().getCustomSettingsPanels();
      // No licence is active here, so only the licence panel comes back.
      assertEquals(1, panels.length);
      // Component 0 is the status label, by the add order in getCustomSettingsPanels.
      JLabel status = (JLabel)panels[0].getComponent(0);
      assertEquals("Not activated.", status.getText());
      ((JButton)panels[0].getComponent(2)).doClick();
      assertEquals("License key is required.", status.getText());
   }
}
