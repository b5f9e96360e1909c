/*
 * Records trades into a static map of per-alias lists so that other code in the same JVM can read
 * them by alias. Each trade is stored under the most recent time from onTimestamp. initialize must
 * run first, because it binds this instance to the alias's shared list and sets the alias's ready
 * flag to false. onRealtimeStart later sets that flag to true. The settings panel is static text
 * only.
 */
package galtafen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import velox.api.layer1.annotations.Layer1ApiVersion;
import velox.api.layer1.annotations.Layer1ApiVersionValue;
import velox.api.layer1.annotations.Layer1SimpleAttachable;
import velox.api.layer1.annotations.Layer1StrategyName;
import velox.api.layer1.data.InstrumentInfo;
import velox.api.layer1.data.TradeInfo;
import velox.api.layer1.simplified.Api;
import velox.api.layer1.simplified.BackfilledDataListener;
import velox.api.layer1.simplified.CustomModuleAdapter;
import velox.api.layer1.simplified.CustomSettingsPanelProvider;
import velox.api.layer1.simplified.HistoricalModeListener;
import velox.api.layer1.simplified.InitialState;
import velox.api.layer1.simplified.TimeListener;
import velox.api.layer1.simplified.TradeDataListener;
import velox.gui.StrategyPanel;

/**
 * These annotations register the class with the Layer1 simplified API as an attachable module
 * under the given name, using API version 2.
 */
@Layer1SimpleAttachable
@Layer1StrategyName("AMT ForeSight Data")
@Layer1ApiVersion(Layer1ApiVersionValue.VERSION2)
public class GaltaFenData
    implements BackfilledDataListener, CustomModuleAdapter, CustomSettingsPanelProvider,
               HistoricalModeListener, TimeListener, TradeDataListener {

    /** Shared trade buffer keyed by alias. */
    public static final Map<String, List<long[]>> SHARED_BACKFILL_BUFFER = new HashMap<>();
    /** Per-alias "realtime started" flag. */
    public static final Map<String, Boolean> SHARED_BACKFILL_READY = new HashMap<>();

    /**
     * Event layout in the shared list:
     *   long[0] = timestamp
     *   long[1] = price double bits (use Double.longBitsToDouble to read)
     *   long[2] = size
     */

    private String alias;
    /**
     * A value of zero means no timestamp has arrived yet, and onTrade drops trades until
     * onTimestamp sets this field.
     */
    private long lastTimestamp = 0L;
    /**
     * This is the same list instance that is held in SHARED_BACKFILL_BUFFER for this alias, so
     * trades added here are visible through the map. It stays null until initialize runs.
     */
    private List<long[]> backfillBuffer;

    // TradeDataListener interface implementation
    @Override
    public void onTrade(double price, int size, TradeInfo tradeInfo) {
        // Only trades with a positive size after the first timestamp are kept.
        if (size <= 0) return;

        // Dropping these trades keeps them from being stored with a timestamp of zero.
        if (lastTimestamp <= 0) return;

        // The field is read once so that the null check, the lock and the add all use the same
        // list.
        List<long[]> local = backfillBuffer;
        if (local == null) return;
        // The lock is on the list itself, not on the map, so readers of the shared list must also
        // lock on it. For example, a trade at price 101.25 with size 3 at time T is stored as {T,
        // raw bits of 101.25, 3}.
        synchronized (local) {
            local.add(new long[]{
                lastTimestamp,
                Double.doubleToRawLongBits(price),
                size
            });
        }
    }

    // HistoricalModeListener interface implementation
    @Override
    public void onRealtimeStart() {
        if (alias == null) return;
        // The flag map is written under the map's lock, the same lock that initialize uses.
        synchronized (SHARED_BACKFILL_BUFFER) {
            SHARED_BACKFILL_READY.put(alias, true);
        }
        // The size is read without locking the list and is used only for the log line.
        int size = backfillBuffer == null ? 0 : backfillBuffer.size();
        System.out.println("[AMT ForeSight Data] onRealtimeStart alias=" + alias + " captured=" + size + " backfill trades");
    }

    // CustomModuleAdapter interface implementation
    @Override
    public void initialize(String alias, InstrumentInfo info, Api api, InitialState initialState) {
        this.alias = alias;
        synchronized (SHARED_BACKFILL_BUFFER) {
            // computeIfAbsent reuses an existing list for the alias. Re-initializing therefore
            // keeps the trades already captured, and two instances on the same alias append to one
            // list.
            this.backfillBuffer = SHARED_BACKFILL_BUFFER.computeIfAbsent(alias, k -> new ArrayList<>());
            // Each initialize resets the flag to false, even if an earlier instance on this alias
            // had set it to true.
            SHARED_BACKFILL_READY.put(alias, false);
        }
        System.out.println("[AMT ForeSight Data] initialize alias=" + alias);
    }

    @Override
    public void stop() {
        // stop only logs, so the alias's list and flag stay in the static maps.
        System.out.println("[AMT ForeSight Data] stop alias=" + alias);
    }

    // TimeListener interface implementation
    @Override
    public void onTimestamp(long timestamp) {
        // Every trade that follows is stamped with this value until the next call.
        this.lastTimestamp = timestamp;
    }

    // CustomSettingsPanelProvider interface implementation
    @Override
    public StrategyPanel[] getCustomSettingsPanels() {
        StrategyPanel panel = new StrategyPanel("AMT ForeSight Data");
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel("<html><div style='width:420px'>"
            + "<b>AMT ForeSight Data</b> &nbsp; <span style='color:#888'>(companion data module)</span>"
            + "</div></html>");
        label.setFont(new Font("SansSerif", Font.BOLD, 14));
        label.setBorder(BorderFactory.createEmptyBorder(8, 12, 4, 12));

        JTextArea area = new JTextArea(
            "This module is the data sidecar for AMT ForeSight.\n"
          + "\n"
          + "Bookmap's simplified-API contract guarantees that every trade from\n"
          + "session start gets replayed to this module on attach. The main AMT\n"
          + "ForeSight addon then reads that captured history from a shared in-\n"
          + "memory buffer, so the stats window's HIT SEQUENCE, IB / IB30 freeze,\n"
          + "IBC state machine, and per-level hit timestamps come up correct even\n"
          + "after a Bookmap mid-session restart.\n"
          + "\n"
          + "What you need to do:\n"
          + "  \u2022 Enable AMT ForeSight Data on the SAME chart that AMT ForeSight\n"
          + "    is on. Both must run side-by-side.\n"
          + "  \u2022 No further configuration. This module has no UI of its own.\n"
          + "  \u2022 If you only run AMT ForeSight pre-RTH and never restart Bookmap\n"
          + "    mid-session, this module is optional but harmless.\n"
          + "\n"
          + "Performance:\n"
          + "  \u2022 Lightweight. One small static buffer per alias. Cleared when the\n"
          + "    main AMT ForeSight reads from it on attach.\n"
          + "  \u2022 No file I/O, no network, no UI updates.\n"
          + "\n"
          + "Distributed by VENDOR.EXAMPLE  \u00b7  support@vendor.example");
        area.setEditable(false);
        area.setOpaque(false);
        // Line wrapping is off, so the text keeps its manual line breaks inside the 460 by 360
        // preferred size set below.
        area.setLineWrap(false);
        area.setFont(new Font("SansSerif", Font.PLAIN, 12));
        area.setForeground(new Color(204, 204, 204));
        area.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));

        panel.add(label, BorderLayout.NORTH);
        panel.add(area, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(460, 360));
        return new StrategyPanel[]{panel};
    }
}
