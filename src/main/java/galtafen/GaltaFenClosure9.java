package galtafen;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

class GaltaFenClosure9 extends MouseAdapter {
   final String[] selected;
   final JButton btn;
   final GaltaFen outer;

   GaltaFenClosure9(GaltaFen outer, String[] selected, JButton btn) {
      this.selected = selected;
      this.btn = btn;
      this.outer = outer;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      // right click clears the selection
      if(SwingUtilities.isRightMouseButton(event)) {
         this.selected[0] = "";
         this.btn.setText("\u2014");
         this.btn.setBackground(new Color(60, 64, 70));
      }

   }
}
