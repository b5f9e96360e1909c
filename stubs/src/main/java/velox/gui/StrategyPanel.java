// Stand-in for Bookmap's add-on API (Bookmap is not available here): only what AMT ForeSight calls.
package velox.gui;

public class StrategyPanel extends javax.swing.JPanel {
    public StrategyPanel(String title) {
        setBorder(javax.swing.BorderFactory.createTitledBorder(title));
    }
}
