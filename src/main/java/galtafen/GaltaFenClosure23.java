package galtafen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;

import javax.swing.JTextField;

class GaltaFenClosure23 extends FocusAdapter {
   final JTextField textField;
   final GaltaFen outer;

   GaltaFenClosure23(GaltaFen outer, JTextField textField) {
      this.textField = textField;
      this.outer = outer;
   }

   @Override
   public void focusLost(FocusEvent event) {
      String text = this.textField.getText().trim();
      if(!text.isEmpty()) {
         try {
            double value = Double.parseDouble(text);
            String formatted = String.format(Locale.ROOT, "%.2f", new Object[]{Double.valueOf(value)});
            if(!formatted.equals(text)) {
               this.textField.setText(formatted);
            }
         } catch (NumberFormatException e) {
            // leave text that is not a number as it is
         }
      }

   }
}
