package galtafen;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GaltaFenClosure24 implements DocumentListener {
   final JTextField textField;
   final GaltaFen.InputValues values;
   final Runnable[] recompute;
   final GaltaFen outer;

   GaltaFenClosure24(GaltaFen outer, JTextField textField, GaltaFen.InputValues values, Runnable[] recompute) {
      this.textField = textField;
      this.values = values;
      this.recompute = recompute;
      this.outer = outer;
   }

   private void parse() {
      String text = this.textField.getText().trim();
      if(text.isEmpty()) {
         this.values.number = Double.NaN;
         this.recompute[0].run();
      } else {
         try {
            this.values.number = Double.parseDouble(text);
            this.recompute[0].run();
         } catch (NumberFormatException e) {
            // keep the previous value while the text is not a number
         }

      }
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.parse();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.parse();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.parse();
   }
}
