/*
 * Checks what GaltaFenData leaves in its shared per-alias maps after a replay: which trades are
 * kept, how they are stamped and encoded, and the ready flag around onRealtimeStart.
 */
package galtafen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GaltaFenDataTest {

    @Test
    void keepsTradesWithAPositiveSizeAfterTheFirstTimestamp() {
        GaltaFenData data = new GaltaFenData();
        data.initialize("ES", null, null, null);
        // Right after initialize the alias is marked not ready.
        assertEquals(false, GaltaFenData.SHARED_BACKFILL_READY.get("ES"));

        // Sent before any timestamp, so the test expects it dropped.
        data.onTrade(6049.75, 4, null);
        data.onTimestamp(1_000L);
        data.onTrade(6050.25, 3, null);
        // A size of 0 is expected to be dropped as well.
        data.onTrade(6050.50, 0, null);
        data.onTimestamp(2_000L);
        data.onTrade(6050.50, 2, null);
        data.onRealtimeStart();

        List<long[]> trades = GaltaFenData.SHARED_BACKFILL_BUFFER.get("ES");
        assertEquals(2, trades.size());
        // Each kept trade carries the last timestamp seen and its price as raw double bits, the
        // layout that GaltaFen.recompute reads back.
        assertArrayEquals(new long[]{1_000L, Double.doubleToRawLongBits(6050.25), 3L}, trades.get(0));
        assertArrayEquals(new long[]{2_000L, Double.doubleToRawLongBits(6050.50), 2L}, trades.get(1));
        // onRealtimeStart flips the flag to true.
        assertEquals(true, GaltaFenData.SHARED_BACKFILL_READY.get("ES"));
    }
}
