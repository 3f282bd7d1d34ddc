/*
 * Checks how ThrowableUtil.toClassfiled flattens a throwable into one string. The string starts
 * with the root cause's class and message, joined by a colon and cut to 100 characters, and then
 * lists stack frames, each ending in a semicolon. A cause chain that loops back on itself still
 * gives a result.
 */
package com.belrevex.overseas.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThrowableUtilTest {

    /**
     * Builds a frame that prints as cls + ".run(F.java:1)", so the expected strings below can be
     * written out by hand.
     */
    private static StackTraceElement frame(String cls) {
        return new StackTraceElement(cls, "run", "F.java", 1);
    }

    @Test
    public void rootCauseMessageIsCutAt100() {
        String longMessage = "x".repeat(200);
        RuntimeException ex = new RuntimeException("outer", new IllegalStateException(longMessage));
        String result = ThrowableUtil.toClassfiled(ex);
        // The joined text is 32 + 200 = 232 characters, so only its first 100 are kept before the
        // separating semicolon.
        String head = ("java.lang.IllegalStateException:" + longMessage).substring(0, 100);
        assertTrue(result, result.startsWith(head + ";"));

        // a cause chain that loops ends the walk after 100 steps
        Exception a = new Exception("a");
        Exception b = new Exception("b", a);
        // a and b are now each other's cause, so walking causes never reaches a null.
        a.initCause(b);
        assertTrue(ThrowableUtil.toClassfiled(a).startsWith("java.lang.Exception:"));
    }

    @Test
    public void keepsOwnFramesElseFirstFive() {
        Exception own = new Exception("m");
        // Six of the eight frames share the own package prefix and two are foreign. Only the first
        // five own frames are kept, so the foreign frames and B6 drop out.
        own.setStackTrace(new StackTraceElement[] {frame("java.util.A"), frame("com.belrevex.B1"), frame("android.C"),
                frame("com.belrevex.B2"), frame("com.belrevex.B3"), frame("com.belrevex.B4"), frame("com.belrevex.B5"),
                frame("com.belrevex.B6")});
        assertEquals("java.lang.Exception:m;com.belrevex.B1.run(F.java:1);com.belrevex.B2.run(F.java:1);"
                + "com.belrevex.B3.run(F.java:1);com.belrevex.B4.run(F.java:1);com.belrevex.B5.run(F.java:1);",
                ThrowableUtil.toClassfiled(own));

        Exception other = new Exception("m");
        // With no own frame at all, the first five frames are kept in order and A6 drops.
        other.setStackTrace(new StackTraceElement[] {frame("a.A1"), frame("a.A2"), frame("a.A3"), frame("a.A4"),
                frame("a.A5"), frame("a.A6")});
        assertEquals("java.lang.Exception:m;a.A1.run(F.java:1);a.A2.run(F.java:1);a.A3.run(F.java:1);"
                + "a.A4.run(F.java:1);a.A5.run(F.java:1);", ThrowableUtil.toClassfiled(other));
    }
}
