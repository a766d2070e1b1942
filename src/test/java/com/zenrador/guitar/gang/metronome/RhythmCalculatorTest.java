/*
 * Checks RhythmCalculator's results for given counts and values under several modes, and its
 * argument and setup checks. Results are only available after both setCounts and setValues; the
 * mode and counts can then be changed and the outputs read again without setting values anew.
 */
package com.zenrador.guitar.gang.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class RhythmCalculatorTest {

  /**
   * Tolerance for the float comparisons below.
   */
  private static final float EPS = 1e-5f;

  @Test
  public void modeOneKeepsTheLowerCountAndModeTwoScalesIt() {
    RhythmCalculator calc = new RhythmCalculator();
    calc.setCounts(3, 4);
    calc.setValues(2, 3);
    assertEquals(3f, calc.getResult(), EPS);
    assertEquals(4.5f, calc.getTotal(), EPS);
    assertEquals(4f, calc.getBase(), EPS);

    // With the same inputs, mode 2 gives 2.25 and 4.375 instead of mode 1's 3 and 4.5.
    calc.setMode(2);
    assertEquals(2.25f, calc.getResult(), EPS);
    assertEquals(4.375f, calc.getTotal(), EPS);

    // Swapping the counts to 4 and 3 keeps the result at 2.25 but moves the base to 3 and the
    // total to 3.375.
    calc.setCounts(4, 3);
    assertEquals(2.25f, calc.getResult(), EPS);
    assertEquals(3.375f, calc.getTotal(), EPS);
    assertEquals(3f, calc.getBase(), EPS);

    // An unrecognised mode such as 7 is expected to give 3 and 3.5.
    calc.setMode(7);
    assertEquals(3f, calc.getResult(), EPS);
    assertEquals(3.5f, calc.getTotal(), EPS);
  }

  @Test
  public void rejectsNonPositiveArgumentsAndPartialSetup() {
    RhythmCalculator calc = new RhythmCalculator();
    assertEquals("Both arguments must be > 0",
        assertThrows(IllegalArgumentException.class, () -> calc.setCounts(0, 4)).getMessage());
    assertEquals("Both arguments must be > 0",
        assertThrows(IllegalArgumentException.class, () -> calc.setValues(2, -1)).getMessage());

    // Counts alone, with no values set, leave the calculator incomplete, so getResult throws
    // IllegalStateException.
    calc.setCounts(3, 4);
    assertEquals("Not fully initialized",
        assertThrows(IllegalStateException.class, calc::getResult).getMessage());
  }
}
