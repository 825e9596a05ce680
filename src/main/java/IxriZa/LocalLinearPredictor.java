package IxriZa;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Predicts a value at a point by fitting a weighted linear model to the nearest stored samples,
 * with nearer samples weighing more.
 */
class LocalLinearPredictor implements DoubleArrayFunction {
	private List<Sample> samples = new ArrayList();
	private int neighborCount;

	private static double squaredDistance(Sample sample, double[] point) {
		double sum = 0.0D;
		for (int i = 0; i < sample.inputs.length; ++i) {
			double delta = sample.inputs[i] - point[i];
			sum += delta * delta;
		}

		return sum;
	}

	/**
	 * Weighted least squares builds X^T W X and X^T W y. Each row holds the inputs plus a trailing
	 * 1 for the intercept, so the system is (dimension + 1) square.
	 */
	private static double[] solveWeighted(double[][] x, double[] y, int dimension, double[] weights) throws Exception {
		int dim = dimension + 1;
		double[][] xtx = new double[dim][];
		int i;
		for (i = 0; i < dim; ++i) {
			xtx[i] = new double[dim];
		}

		double[] xty = new double[dim];

		int j;
		int k;
		for (i = 0; i < x.length; ++i) {
			double[] row = x[i];
			double weight = weights[i];

			for (j = 0; j < dim; ++j) {
				for (k = 0; k < dim; ++k) {
					xtx[j][k] += weight * row[j] * row[k];
				}
			}

			for (j = 0; j < dim; ++j) {
				xty[j] += weight * row[j] * y[i];
			}
		}

		// small ridge term keeps the normal equations solvable
		for (i = 0; i < dimension + 1; ++i) {
			xtx[i][i] += 1.0E-8D;
		}

		return solveLinearSystem(xtx, xty, dim);
	}

	// Gauss-Jordan elimination with partial pivoting
	private static double[] solveLinearSystem(double[][] a, double[] b, int n) throws Exception {
		double[][] augmented = new double[n][];

		int i;
		for (i = 0; i < n; ++i) {
			augmented[i] = new double[n + 1];
		}

		for (i = 0; i < n; ++i) {
			System.arraycopy(a[i], 0, augmented[i], 0, n);
			augmented[i][n] = b[i];
		}

		for (i = 0; i < n; ++i) {
			int maxRow = i;

			int j;
			for (j = i + 1; j < n; ++j) {
				if (Math.abs(augmented[j][i]) > Math.abs(augmented[maxRow][i])) {
					maxRow = j;
				}
			}

			double[] temp = augmented[i];
			augmented[i] = augmented[maxRow];
			augmented[maxRow] = temp;
			double pivot = augmented[i][i];
			// After the row swap, a near-zero pivot means the columns are dependent. The solve
			// fails rather than divide by it.
			if (Math.abs(pivot) < 1.0E-12D) {
				throw ErrorFactory.toException(new ErrorBuilder("Singular optimization matrix."));
			}

			for (j = i; j < n + 1; ++j) {
				augmented[i][j] /= pivot;
			}

			for (j = 0; j < n; ++j) {
				if (j != i) {
					double factor = augmented[j][i];

					for (int k = i; k < n + 1; ++k) {
						augmented[j][k] -= factor * augmented[i][k];
					}
				}
			}
		}

		double[] result = new double[n];

		for (i = 0; i < n; ++i) {
			result[i] = augmented[i][n];
		}

		return result;
	}

	public LocalLinearPredictor(int neighborCount) {
		this.neighborCount = neighborCount;
	}

	public int addSample(double[] inputs, double output) {
		this.samples.add(new Sample(inputs, output));
		// While there are at most 4 samples, neighborCount rises to the sample count. For example,
		// starting at 2: 3 after three samples, 4 after four, and still 4 after five.
		if (this.samples.size() > this.neighborCount && this.samples.size() <= 4) {
			this.neighborCount = this.samples.size();
		}

		return this.samples.size();
	}

	private static double kernelWeight(double distance) {
		// The argument is a squared distance. The 1e-8 offset keeps a sample exactly at the point
		// from dividing by zero; that sample's weight is 1e8.
		return 1.0D / (distance + 1.0E-8D);
	}

	@Override
	public double compute(double[] point) throws Exception {
		if (this.samples.size() < this.neighborCount) {
			throw ErrorFactory.toException(new ErrorBuilder("Insufficient optimization data."));
		} else {
			List<Sample> nearest = this.samples;
			Comparator comparator = new LocalLinearPredictor.DistanceComparator(point);
			// Sorting reorders the stored list itself. Above 100 samples (or neighborCount, when
			// that is more), only the nearest to this point are kept, and the rest are dropped for good.
			nearest.sort(comparator);
			int kept = Math.max(100, this.neighborCount);
			if (nearest.size() > kept) {
				this.samples = new ArrayList(nearest.subList(0, kept));
				nearest = this.samples;
			}

			if (nearest.size() > this.neighborCount) {
				nearest = new ArrayList(nearest.subList(0, this.neighborCount));
			}

			int dimension = point.length;
			double[][] xRows = new double[this.neighborCount][];

			int i;
			for (i = 0; i < this.neighborCount; ++i) {
				xRows[i] = new double[dimension + 1];
			}

			double[] yValues = new double[this.neighborCount];
			double[] weights = new double[this.neighborCount];

			for (i = 0; i < this.neighborCount; ++i) {
				Sample sample = nearest.get(i);
				double squaredDistance = 0.0D;
				double[] x = sample.inputs;

				int j;
				for (j = 0; j < dimension; ++j) {
					double delta = x[j] - point[j];
					squaredDistance += delta * delta;
					xRows[i][j] = x[j];
				}

				weights[i] = kernelWeight(squaredDistance);
				// j equals dimension after the loop, so this fills the intercept column.
				xRows[i][j] = 1.0D;
				yValues[i] = sample.output;
			}

			double[] coefficients = solveWeighted(xRows, yValues, dimension, weights);
			double value = 0.0D;

			int j;
			for (j = 0; j < dimension; ++j) {
				value += coefficients[j] * point[j];
			}

			// j equals dimension here, so this adds the intercept coefficient.
			return value + coefficients[j];
		}
	}

	/**
	 * Orders samples by squared distance to target, nearest first.
	 */
	static class DistanceComparator implements Comparator {
		private final double[] target;

		public DistanceComparator(double[] target) {
			this.target = target;
		}

		public int compareByDistance(Sample a, Sample b) {
			double da = LocalLinearPredictor.squaredDistance(a, this.target);
			double db = LocalLinearPredictor.squaredDistance(b, this.target);
			return da < db ? -1 : (da > db ? 1 : 0);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return this.compareByDistance((Sample) o1, (Sample) o2);
		}
	}
}
