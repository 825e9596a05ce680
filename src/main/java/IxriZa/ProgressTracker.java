package IxriZa;

class ProgressTracker {
	long total = 0L;
	private int percent = -1;

	ProgressTracker() {
	}

	int updatePercent(long current) {
		// Until both values are positive, the last percent (initially -1) is returned. Total 200
		// and current 50 give 25.
		if (this.total > 0L && current > 0L) {
			this.percent = (int) (100L * current / this.total);
		}

		return this.percent;
	}
}
