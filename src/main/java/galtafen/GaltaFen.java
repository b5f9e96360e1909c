package galtafen;

import java.awt.GridLayout;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import velox.api.layer1.annotations.Layer1ApiVersion;
import velox.api.layer1.annotations.Layer1ApiVersionValue;
import velox.api.layer1.annotations.Layer1SimpleAttachable;
import velox.api.layer1.annotations.Layer1StrategyName;
import velox.api.layer1.data.InstrumentInfo;
import velox.api.layer1.simplified.Api;
import velox.api.layer1.simplified.CustomModuleAdapter;
import velox.api.layer1.simplified.CustomSettingsPanelProvider;
import velox.api.layer1.simplified.InitialState;
import velox.gui.StrategyPanel;

/** AMT ForeSight, the main module. */
@Layer1SimpleAttachable
@Layer1StrategyName("AMT ForeSight")
@Layer1ApiVersion(Layer1ApiVersionValue.VERSION2)
public class GaltaFen implements CustomModuleAdapter, CustomSettingsPanelProvider {
   static final DateTimeFormatter HIT_TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);
   String alias;
   /** The trades that AMT ForeSight Data captured, taken on attach: [timestamp, price bits, size]. */
   final List<long[]> trades = new ArrayList<>();
   final PublisherFeed feed = new PublisherFeed();
   final InputValues values = new InputValues();
   final JLabel result = new JLabel(" ");

   /** What the group's fields hold: the level's name and price. */
   static class InputValues {
      String text = "";
      double number = Double.NaN;
   }

   /** The feed that the group's button selects. */
   static class PublisherFeed {
      String name = "";
      String address = "127.0.0.1";
   }

   @Override
   public void initialize(String alias, InstrumentInfo info, Api api, InitialState initialState) {
      License.boot();
      this.alias = alias;
      synchronized(GaltaFenData.SHARED_BACKFILL_BUFFER) {
         List<long[]> shared = GaltaFenData.SHARED_BACKFILL_BUFFER.get(alias);
         if(shared != null) {
            synchronized(shared) {
               this.trades.addAll(shared);
               shared.clear();
            }
         }
      }
      System.out.println("[AMT ForeSight] initialize alias=" + alias + " read " + this.trades.size() + " backfill trades");
   }

   @Override
   public void stop() {
      System.out.println("[AMT ForeSight] stop alias=" + this.alias);
   }

   @Override
   public StrategyPanel[] getCustomSettingsPanels() {
      StrategyPanel licensePanel = new StrategyPanel("AMT ForeSight License");
      licensePanel.setLayout(new GridLayout(0, 1, 4, 4));
      JLabel status = new JLabel(License.describeStatus());
      JTextField keyField = new JTextField(24);
      JButton activate = new JButton("Activate");
      activate.addActionListener(event -> status.setText(License.activate(keyField.getText()).message));
      licensePanel.add(status);
      licensePanel.add(keyField);
      licensePanel.add(activate);
      if(!License.isActive()) {
         return new StrategyPanel[]{licensePanel};
      }
      StrategyPanel groupPanel = new StrategyPanel("AMT ForeSight");
      groupPanel.add(this.buildGroup().panel);
      return new StrategyPanel[]{licensePanel, groupPanel};
   }

   /** Builds the group's controls and joins them to its listeners. */
   ControlGroup buildGroup() {
      JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
      JButton actionButton = new JButton("\u2014");
      ControlGroup group = new ControlGroup(this, panel, new JTextField(12), new JTextField(12), new String[]{""}, actionButton,
            new JComboBox<String>(), new JComboBox<String>(), new JComboBox<String>(), new JTextField(12), new JCheckBox(), new JCheckBox());
      Runnable[] recompute = new Runnable[]{this::recompute};
      group.nameField.getDocument().addDocumentListener(new GaltaFenClosure3(this, this.feed, group.nameField));
      group.nameField.getDocument().addDocumentListener(new GaltaFenClosure12(this, this.values, group.nameField, recompute));
      group.addressField.getDocument().addDocumentListener(new GaltaFenClosure4(this, group.addressField, this.feed));
      actionButton.addActionListener(event -> {
         group.selections[0] = this.feed.name;
         actionButton.setText(this.feed.name + " @ " + this.feed.address);
      });
      actionButton.addMouseListener(new GaltaFenClosure5(this, group.selections, actionButton));
      group.valueField.getDocument().addDocumentListener(new GaltaFenClosure24(this, group.valueField, this.values, recompute));
      group.valueField.addFocusListener(new GaltaFenClosure23(this, group.valueField));
      panel.add(new JLabel("Name"));
      panel.add(group.nameField);
      panel.add(new JLabel("Address"));
      panel.add(group.addressField);
      panel.add(new JLabel("Feed"));
      panel.add(actionButton);
      panel.add(group.firstCombo);
      panel.add(group.secondCombo);
      panel.add(group.thirdCombo);
      panel.add(group.firstCheckBox);
      panel.add(new JLabel("Price"));
      panel.add(group.valueField);
      panel.add(group.secondCheckBox);
      panel.add(this.result);
      return group;
   }

   /** Shows when the trades taken on attach first reached the level: at its price or through it. */
   void recompute() {
      double level = this.values.number;
      double previous = Double.NaN;
      for(long[] trade : this.trades) {
         double price = Double.longBitsToDouble(trade[1]);
         if(Double.isNaN(previous)) {
            previous = price;
         }
         if(Math.min(previous, price) <= level && level <= Math.max(previous, price)) {
            this.result.setText(this.values.text + " hit at " + HIT_TIME.format(Instant.ofEpochSecond(0L, trade[0])));
            return;
         }
         previous = price;
      }
      this.result.setText(this.values.text + " not hit");
   }
}
