package me.dorrorix.tracking.util;

/**
 * A dense matrix of doubles with 1-based indexes. Every operation returns a new matrix and leaves
 * its operands unchanged.
 */
public class Matrix {

	protected final double[][] data;

	/**
	 * Copies the rows of the given array.
	 */
	public Matrix(double[][] data) {
		// The width comes from the first row: an empty array throws, longer rows throw, shorter
		// rows are padded with zeros.
		this(data.length, data[0].length);
		for (int i = 0; i < data.length; i++) {
			System.arraycopy(data[i], 0, this.data[i], 0, data[i].length);
		}
	}

	/**
	 * A matrix of zeros.
	 */
	public Matrix(int rows, int cols) {
		data = new double[rows][cols];
	}

	/**
	 * Makes the results of the operations, so that a subclass gets its own type back.
	 */
	protected Matrix create(int rows, int cols) {
		return new Matrix(rows, cols);
	}

	private int getRows() {
		return data.length;
	}

	private int getCols() {
		return data[0].length;
	}

	public void setValue(int row, int col, double value) {
		// Indexes start at 1: setValue(1, 1, v) writes data[0][0].
		data[row - 1][col - 1] = value;
	}

	public double getValue(int row, int col) {
		return data[row - 1][col - 1];
	}

	/**
	 * m needs as many rows as this has columns; a 2x3 times a 3x4 gives a 2x4.
	 */
	public Matrix times(Matrix m) {
		Matrix result = create(getRows(), m.getCols());
		for (int i = 0; i < getRows(); i++) {
			for (int j = 0; j < m.getCols(); j++) {
				double sum = 0;
				for (int k = 0; k < getCols(); k++) {
					sum += data[i][k] * m.data[k][j];
				}
				result.data[i][j] = sum;
			}
		}
		return result;
	}

	public Matrix plus(Matrix m) {
		return add(m, 1);
	}

	public Matrix minus(Matrix m) {
		return add(m, -1);
	}

	/**
	 * m must be at least this size; the result takes this matrix's dimensions.
	 */
	private Matrix add(Matrix m, double sign) {
		Matrix result = create(getRows(), getCols());
		for (int i = 0; i < getRows(); i++) {
			for (int j = 0; j < getCols(); j++) {
				result.data[i][j] = data[i][j] + sign * m.data[i][j];
			}
		}
		return result;
	}

	public Matrix transpose() {
		Matrix result = create(getCols(), getRows());
		for (int i = 0; i < getRows(); i++) {
			for (int j = 0; j < getCols(); j++) {
				result.data[j][i] = data[i][j];
			}
		}
		return result;
	}

	/**
	 * Gauss-Jordan elimination with partial pivoting.
	 *
	 * @throws ArithmeticException when the matrix is singular
	 */
	public Matrix inverse() {
		// Meant for a square matrix; only the row count is read.
		int n = getRows();
		// Eliminates on a copy so this matrix keeps its values.
		double[][] a = new Matrix(data).data;
		Matrix result = create(n, n);
		double[][] inv = result.data;
		for (int i = 0; i < n; i++) {
			inv[i][i] = 1;
		}

		for (int col = 0; col < n; col++) {
			int pivot = col;
			for (int row = col + 1; row < n; row++) {
				// The largest absolute value in the column becomes the pivot, to keep the division
				// well conditioned.
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
					pivot = row;
				}
			}
			// Only an exact zero counts as singular; a nearly singular matrix is inverted with
			// very large entries.
			if (a[pivot][col] == 0) {
				throw new ArithmeticException("Matrix is singular");
			}
			double[] swap = a[col]; a[col] = a[pivot]; a[pivot] = swap;
			// inv's rows are swapped with a's so the two stay in step.
			swap = inv[col]; inv[col] = inv[pivot]; inv[pivot] = swap;

			double p = a[col][col];
			for (int j = 0; j < n; j++) {
				a[col][j] /= p;
				inv[col][j] /= p;
			}
			for (int row = 0; row < n; row++) {
				double f = a[row][col];
				// A zero factor would subtract nothing, so the row is skipped.
				if (row != col && f != 0) {
					for (int j = 0; j < n; j++) {
						a[row][j] -= f * a[col][j];
						inv[row][j] -= f * inv[col][j];
					}
				}
			}
		}
		return result;
	}
}
