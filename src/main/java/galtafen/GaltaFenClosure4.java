package galtafen;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GaltaFenClosure4 implements DocumentListener {
   final JTextField addrField;
   final GaltaFen.PublisherFeed feed;
   final GaltaFen outer;

   GaltaFenClosure4(GaltaFen outer, JTextField addrField, GaltaFen.PublisherFeed feed) {
      this.addrField = addrField;
      this.feed = feed;
      this.outer = outer;
   }

   private void refresh() {
      String text = this.addrField.getText().trim();
      this.feed.address = text.isEmpty()?"127.0.0.1":text;
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.refresh();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.refresh();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.refresh();
   }
}
