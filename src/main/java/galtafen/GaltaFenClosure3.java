package galtafen;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GaltaFenClosure3 implements DocumentListener {
   final GaltaFen.PublisherFeed feed;
   final JTextField nameField;
   final GaltaFen outer;

   GaltaFenClosure3(GaltaFen outer, GaltaFen.PublisherFeed feed, JTextField nameField) {
      this.feed = feed;
      this.nameField = nameField;
      this.outer = outer;
   }

   private void refresh() {
      this.feed.name = this.nameField.getText().trim();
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
