/*
 * Reads the trades that GaltaFenData buffered for this instrument alias, lets the user enter a
 * named price level, and reports when those trades first reached it. initialize boots License and
 * drains the shared backfill buffer into trades. getCustomSettingsPanels always returns the
 * licence panel, and adds the level group only while License.isActive() holds. buildGroup wires
 * the listeners: name and address edits update the shared feed, while name and price edits update
 * values and call recompute, which writes its answer to the single result label. The action button
 * copies the feed into the group's selection, a right click clears it, and focus loss rewrites the
 * price with two decimals.
 */
package galtafen;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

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
   /**
    * Trade times are formatted as an Instant, which needs a zone to yield HH:mm:ss fields; without
    * withZone the format call throws. Hits therefore show in UTC, e.g. 14:30:05.
    */
   static final DateTimeFormatter HIT_TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);
   /**
    * Set by initialize; only stop reads it, for its log line.
    */
   String alias;
   /** The trades that AMT ForeSight Data captured, taken on attach: [timestamp, price bits, size]. */
   final List<long[]> trades = new ArrayList<>();
   /**
    * Shared by every group that buildGroup makes: the name and address listeners write it, and the
    * action button reads it.
    */
   final PublisherFeed feed = new PublisherFeed();
   /**
    * Starts with an empty name and a NaN price, so recompute reports not hit until a number is
    * typed.
    */
   final InputValues values = new InputValues();
   /**
    * One label for every group built. Swing gives a component one parent, so adding it to a newer
    * group's panel removes it from the older one.
    */
   final JLabel result = new JLabel(" ");

   /** What the group's fields hold: the level's name and price. */
   static class InputValues {
      String text = "";
      /**
       * NaN means no price: every comparison with NaN is false, so recompute finds no hit.
       */
      double number = Double.NaN;
   }

   /** The feed that the group's button selects. */
   static class PublisherFeed {
      String name = "";
      /**
       * Also the value that FeedAddressListener restores when the address field is emptied.
       */
      String address = "127.0.0.1";
   }

   @Override
   public void initialize(String alias, InstrumentInfo info, Api api, InitialState initialState) {
      License.boot();
      this.alias = alias;
      // The map's lock covers both the lookup and the drain, and the list's own lock holds its
      // contents steady while they are copied and cleared. Clearing hands the trades over once: a
      // later attach on the same alias finds an empty list, and an alias with no list leaves
      // trades empty.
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
      // Built on every call, whatever the licence state. Tests read the status, key field and
      // button as components 0, 1 and 2, so keep this add order.
      StrategyPanel licensePanel = new StrategyPanel("AMT ForeSight License");
      licensePanel.setLayout(new GridLayout(0, 1, 4, 4));
      JLabel status = new JLabel(License.describeStatus());
      JTextField keyField = new JTextField(24);
      JButton activate = new JButton("Activate");
      // With an empty key field this shows "License key is required.". Activating only changes the
      // label; the group panel is added only by a call made while isActive is true.
      activate.addActionListener(event -> status.setText(License.activate(keyField.getText()).message));
      licensePanel.add(status);
      licensePanel.add(keyField);
      licensePanel.add(activate);
      if(!License.isActive()) {
         return new StrategyPanel[]{licensePanel};
      }
      StrategyPanel groupPanel = new StrategyPanel("AMT ForeSight");
      // Each call builds a new group with its own listeners on the shared feed and values.
      groupPanel.add(this.buildGroup().panel);
      return new StrategyPanel[]{licensePanel, groupPanel};
   }

   /** Builds the group's controls and joins them to its listeners. */
   ControlGroup buildGroup() {
      // Zero rows and two columns: the grid grows one row for each two components, so the add
      // order below sets where every control sits.
      JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
      // The dash is the no-selection text, which ClearSelectionListener restores.
      JButton actionButton = new JButton("\u2014");
      ControlGroup group = new ControlGroup(this, panel, new JTextField(12), new JTextField(12), new String[]{""}, actionButton,
            new JComboBox<String>(), new JComboBox<String>(), new JComboBox<String>(), new JTextField(12), new JCheckBox(), new JCheckBox());
      // The level listeners take recompute in a one-element array and call element 0.
      Runnable[] recompute = new Runnable[]{this::recompute};
      // Two listeners share the name field: the first keeps feed.name, the second keeps
      // values.text and recomputes. Both trim the text.
      group.nameField.getDocument().addDocumentListener(new FeedNameListener(this, this.feed, group.nameField));
      group.nameField.getDocument().addDocumentListener(new LevelNameListener(this, this.values, group.nameField, recompute));
      group.addressField.getDocument().addDocumentListener(new FeedAddressListener(this, group.addressField, this.feed));
      actionButton.addActionListener(event -> {
         group.selections[0] = this.feed.name;
         actionButton.setText(this.feed.name + " @ " + this.feed.address);
      });
      actionButton.addMouseListener(new ClearSelectionListener(this, group.selections, actionButton));
      // Typed prices feed values.number. Focus loss rewrites the text with two decimals, which
      // fires this listener again with the same number.
      group.valueField.getDocument().addDocumentListener(new LevelPriceListener(this, group.valueField, this.values, recompute));
      group.valueField.addFocusListener(new PriceFormatListener(this, group.valueField));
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
      // The result label goes last, beside the second check box.
      panel.add(this.result);
      return group;
   }

   /** Shows when the trades taken on attach first reached the level: at its price or through it. */
   void recompute() {
      // Read afresh on each call, so a changed price or name shows at once.
      double level = this.values.number;
      // Holds the last trade's price; NaN marks that no trade has been seen yet.
      double previous = Double.NaN;
      for(long[] trade : this.trades) {
         double price = Double.longBitsToDouble(trade[1]);
         // For the first trade previous equals price, so that trade counts only when the level
         // equals its price exactly.
         if(Double.isNaN(previous)) {
            previous = price;
         }
         // A trade hits when the level lies between the previous price and its own, ends included,
         // so a level jumped over still counts. With trades at 6050 and 6052, level 6051.5 fails
         // on the first (6050..6050) and hits on the second (6050..6052), which reports the second
         // trade's time.
         if(Math.min(previous, price) <= level && level <= Math.max(previous, price)) {
            // ofEpochSecond(0, n) normalises n nanoseconds into seconds and nanos, so trade[0] is
            // read as nanoseconds since the epoch; only the first hit is reported.
            this.result.setText(this.values.text + " hit at " + HIT_TIME.format(Instant.ofEpochSecond(0L, trade[0])));
            return;
         }
         previous = price;
      }
      // Reached with no trades, with a NaN level, or when no pair of prices brackets the level,
      // e.g. 6060 against 6050 and 6052.
      this.result.setText(this.values.text + " not hit");
   }

   /** Keeps the feed's name in step with the group's name field. */
   static class FeedNameListener implements DocumentListener {
      final PublisherFeed feed;
      final JTextField nameField;
      final GaltaFen outer;

      FeedNameListener(GaltaFen outer, PublisherFeed feed, JTextField nameField) {
         this.feed = feed;
         this.nameField = nameField;
         this.outer = outer;
      }

      /**
       * Called for every kind of document change, so after each edit feed.name matches the trimmed
       * field text.
       */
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

   /** Keeps the feed's address in step with the group's address field; empty stands for 127.0.0.1. */
   static class FeedAddressListener implements DocumentListener {
      final JTextField addrField;
      final PublisherFeed feed;
      final GaltaFen outer;

      FeedAddressListener(GaltaFen outer, JTextField addrField, PublisherFeed feed) {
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

   /** On a right click, clears the feed that the group's button selected. */
   static class ClearSelectionListener extends MouseAdapter {
      /**
       * The same array as group.selections, so clearing element 0 is seen by the group.
       */
      final String[] selectedPublisher;
      final JButton btn;
      final GaltaFen outer;

      ClearSelectionListener(GaltaFen outer, String[] selectedPublisher, JButton btn) {
         this.selectedPublisher = selectedPublisher;
         this.btn = btn;
         this.outer = outer;
      }

      @Override
      public void mouseClicked(MouseEvent event) {
         // right click clears the selection
         if(SwingUtilities.isRightMouseButton(event)) {
            this.selectedPublisher[0] = "";
            // Restores the no-selection text and sets a fixed dark background.
            this.btn.setText("\u2014");
            this.btn.setBackground(new Color(60, 64, 70));
         }

      }
   }

   /** Takes the level's name from the group's name field. */
   static class LevelNameListener implements DocumentListener {
      final InputValues values;
      final JTextField textField;
      final Runnable[] recompute;
      final GaltaFen outer;

      LevelNameListener(GaltaFen outer, InputValues values, JTextField textField, Runnable[] recompute) {
         this.values = values;
         this.textField = textField;
         this.recompute = recompute;
         this.outer = outer;
      }

      /**
       * Recomputes on each name edit so the result carries the new name, e.g. "VAH hit at
       * 14:30:00".
       */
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

   /** Writes the price field's number with two decimals when the field loses focus. */
   static class PriceFormatListener extends FocusAdapter {
      final JTextField textField;
      final GaltaFen outer;

      PriceFormatListener(GaltaFen outer, JTextField textField) {
         this.textField = textField;
         this.outer = outer;
      }

      @Override
      public void focusLost(FocusEvent event) {
         String text = this.textField.getText().trim();
         // Blank text is left as it is.
         if(!text.isEmpty()) {
            try {
               double value = Double.parseDouble(text);
               // Locale.ROOT keeps the dot whatever the default locale, so parseDouble in
               // LevelPriceListener reads the text back; 6051.5 becomes 6051.50.
               String formatted = String.format(Locale.ROOT, "%.2f", value);
               // Skipping an equal text avoids a needless document change and the recompute it
               // would fire.
               if(!formatted.equals(text)) {
                  this.textField.setText(formatted);
               }
            } catch (NumberFormatException e) {
               // leave text that is not a number as it is
            }
         }

      }
   }

   /** Takes the level's price from the group's price field. */
   static class LevelPriceListener implements DocumentListener {
      final JTextField textField;
      final InputValues values;
      final Runnable[] recompute;
      final GaltaFen outer;

      LevelPriceListener(GaltaFen outer, JTextField textField, InputValues values, Runnable[] recompute) {
         this.textField = textField;
         this.values = values;
         this.recompute = recompute;
         this.outer = outer;
      }

      private void parse() {
         // setText can fire a removal before the insertion, so this may first see an empty field
         // and recompute with NaN before the new price arrives.
         String text = this.textField.getText().trim();
         if(text.isEmpty()) {
            // Empty means no level: NaN makes recompute report not hit.
            this.values.number = Double.NaN;
            this.recompute[0].run();
         } else {
            try {
               // Text that doesn't parse, such as 6060x, keeps the last number and the last
               // result.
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
}
