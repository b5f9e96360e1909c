package galtafen;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GaltaFenClosure12 implements DocumentListener {
   final GaltaFen.InputValues values;
   final JTextField textField;
   final Runnable[] recompute;
   final GaltaFen outer;

   GaltaFenClosure12(GaltaFen outer, GaltaFen.InputValues values, JTextField textField, Runnable[] recompute) {
      this.values = values;
      this.textField = textField;
      this.recompute = recompute;
      this.outer = outer;
   }

   private void push() {
      this.values.text = this.textField.getText().trim();
      this.recompute[0].run();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.push();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.push();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.push();
   }
}
