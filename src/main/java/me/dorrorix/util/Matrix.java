package me.dorrorix.util;

import android.util.Log;

import java.util.Arrays;

/**
 * The tracking Matrix as the batch KalmanFilter spells it: Inverse(), and log() to dump it.
 */
public class Matrix extends me.dorrorix.tracking.util.Matrix {

	private static final String TAG = "Matrix";

	public Matrix(double[][] data) {
		super(data);
	}

	public Matrix(int rows, int cols) {
		super(rows, cols);
	}

	@Override
	protected Matrix create(int rows, int cols) {
		return new Matrix(rows, cols);
	}

	/**
	 * Takes the base type so either kind of matrix can be passed.
	 */
	public Matrix times(me.dorrorix.tracking.util.Matrix m) {
		return (Matrix) super.times(m);
	}

	public Matrix plus(me.dorrorix.tracking.util.Matrix m) {
		return (Matrix) super.plus(m);
	}

	public Matrix minus(me.dorrorix.tracking.util.Matrix m) {
		return (Matrix) super.minus(m);
	}

	public Matrix transpose() {
		return (Matrix) super.transpose();
	}

	public Matrix Inverse() {
		return (Matrix) inverse();
	}

	/**
	 * Writes the rows to the debug log.
	 */
	public void log() {
		for (double[] row : data) {
			Log.d(TAG, Arrays.toString(row));
		}
	}
}
