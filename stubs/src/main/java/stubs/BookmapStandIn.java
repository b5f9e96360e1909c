// Stand-in for Bookmap, the host program that loads the AMT ForeSight modules (Bookmap is not available here):
// it replays a trades file to the modules as Bookmap would, then shows their settings panels in one window.
package stubs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.formdev.flatlaf.FlatDarkLaf;

import galtafen.GaltaFen;
import galtafen.GaltaFenData;
import velox.api.layer1.data.InstrumentInfo;
import velox.api.layer1.data.TradeInfo;
import velox.api.layer1.simplified.Api;
import velox.api.layer1.simplified.InitialState;
import velox.gui.StrategyPanel;

public class BookmapStandIn {
    /** Arguments: a trades file (timestamp in nanoseconds since the epoch,price,size a line) and an instrument alias. */
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]));
        String alias = args.length > 1 ? args[1] : "ESZ6.CME@RITHMIC";

        // the licence server is a stand-in on this machine that refuses every key
        int licensePort = LicenseServerStandIn.start(0).getAddress().getPort();
        System.setProperty("amt.license.server", "http://127.0.0.1:" + licensePort);

        GaltaFenData data = new GaltaFenData();
        data.initialize(alias, new InstrumentInfo(), new Api(), new InitialState());
        for (String line : lines) {
            if (line.isBlank()) continue;
            String[] fields = line.split(",");
            data.onTimestamp(Long.parseLong(fields[0].trim()));
            data.onTrade(Double.parseDouble(fields[1].trim()), Integer.parseInt(fields[2].trim()), new TradeInfo());
        }
        data.onRealtimeStart();
        // the main module, enabled on the same chart
        GaltaFen main = new GaltaFen();
        main.initialize(alias, new InstrumentInfo(), new Api(), new InitialState());

        SwingUtilities.invokeLater(() -> {
            FlatDarkLaf.setup();
            JFrame frame = new JFrame("Bookmap stand-in \u2014 " + alias);
            JPanel content = new JPanel();
            for (StrategyPanel panel : data.getCustomSettingsPanels()) content.add(panel);
            for (StrategyPanel panel : main.getCustomSettingsPanels()) content.add(panel);
            frame.setContentPane(content);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    data.stop();
                    main.stop();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
