package com.tencent.gcloud.gpm.gem.core.speed;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

/** Speed test: each measured delay reaches the stat helper; a lost probe counts as the timeout. */
public class SpeedTestTest {
    @Test
    public void delaysAreCollected() throws Exception {
        SpeedTestStatHelper stats = new SpeedTestStatHelper(500);
        AbsSpeedTester tester = new AbsSpeedTester() {
            private final short[] answers = {20, -1, 40};
            private int i;

            @Override
            public short getDelayInternal(InetAddress address, int count, int timeout) {
                return answers[i++];
            }
        };
        tester.setOnDelayListener(stats);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        assertEquals(20, tester.getDelay(loopback, 1, 500));
        assertEquals(-1, tester.getDelay(loopback, 1, 500));
        tester.getDelay(loopback, 1, 500);
        assertEquals(Arrays.asList((short) 20, (short) 500, (short) 40), stats.mSpeedTestResultList);
        assertEquals(560, stats.mSpeedTestResultSum);
        assertEquals(Arrays.asList((short) 20, (short) 40), stats.mDelayList);
        assertEquals(60, stats.mDelaySum);
    }
}
