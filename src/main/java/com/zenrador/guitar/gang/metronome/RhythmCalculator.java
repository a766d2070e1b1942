/*
 * Derives a result, spread and total from two positive values and two positive counts. Setters
 * check and store inputs and set the dirty flag. Each getter calls recalculate first, which
 * validates and recomputes from the stored fields. Until some setter has run, getters return 0
 * without validation.
 */
package com.zenrador.guitar.gang.metronome;

/**
 * Derives a result, a spread and a total from two positive values,
 * two positive counts and a mode (1 or 2).
 */
public class RhythmCalculator
{
	
	private float valueA;
	private float valueB;
	
	private int inputA;
	private int inputB;
	
	private int mode = 1;
	
	private float result;
	private float spread;
	private float total;
	
	/**
	 * Smaller and larger of the two counts; equal counts give both the same value.
	 */
	private int lower;
	private int upper;
	
	private boolean dirty;

	
	/**
	 * Throws if either setCounts or setValues has not yet been called, since those fields start at
	 * zero.
	 */
	private void validate()
	{
		
		boolean valid = (valueA > 0) &&
		                (valueB > 0) &&
		                (inputA > 0) &&
		                (inputB > 0) &&
		                (lower > 0) &&
		                (upper > 0) &&
		                ((mode == 1) || (mode == 2));
		
		if (!valid)
		{
			
			throw new IllegalStateException("Not fully initialized");
			
		}
		
	}


	/**
	 * Update internal values.
	 * Nothing is done unless a setter has marked the values dirty.
	 */
	private void recalculate()
	{
		
		if (!dirty)
		{
			
			return;
			
		}
		
		validate();
		
		// Example: values 1 and 2 with counts 3 and 4 give temp1 = 2, temp2 = 1.5 and temp3 =
		// 2.25. Mode 1 then yields spread 2, result 3 and total 6. Mode 2 yields spread 1.5,
		// result 2.25 and total 5.5.
		float temp1 = lower * valueB / valueA - upper;
		float temp2 = lower * temp1 / upper;
		float temp3 = valueA * (lower + temp2) / valueB;
		
		boolean adjustgivensource = mode == 1;

		spread = adjustgivensource ? temp1 : temp2;
		result = adjustgivensource ? lower : temp3;
		total = inputB + spread;
		
		dirty = true;
		
	}
	
	
	private void markDirty()
	{
		
		dirty = true;
		
	}
	
	
	public float getTotal()
	{
		
		recalculate();
		return total;
		
	}
	
	
	public float getBase()
	{
		
		recalculate();
		// Equals inputB, the second count as passed, not the smaller one.
		return total - spread;
		
	}
	
	
	public float getResult()
	{
		
		recalculate();
		return result;
		
	}
	
	
	public void setCounts(int count1, int count2)
	{
		
		if ((count1 <= 0) ||
			(count2 <= 0))
		{
			
			throw new IllegalArgumentException("Both arguments must be > 0");
			
		}
		
		inputA = count1;
		inputB = count2;
		
		if (count1 < count2)
		{
			
			lower = count1;
			upper = count2;
			
		}
		else
		{
			
			lower = count2;
			upper = count1;
			
		}
		
		markDirty();
		
	}
	
	
	public void setValues(float value1, float value2)
	{
		
		if ((value1 <= 0) ||
			(value2 <= 0))
		{
			
			throw new IllegalArgumentException("Both arguments must be > 0");
			
		}
		
		valueA = value1;
		valueB = value2;
		
		markDirty();
		
	}
	
	
	public void setMode(int newmode)
	{
		
		boolean isModeTwo = (newmode == 2);
		
		// Anything other than 2 falls back to 1
		mode = isModeTwo ? newmode : 1;
		
		markDirty();
		
	}
	
}
