package IxriZa;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Hash table that returns one shared String per distinct character run, so repeated text is
 * allocated once.
 */
class StringInterner {
	private Entry[] buckets;
	private int size;
	private int mask = 31;
	private int seed;

	public StringInterner() {
		this.buckets = new Entry[this.mask + 1];
		// A per-instance seed varies the bucket layout between instances.
		this.seed = ThreadLocalRandom.current().nextInt();
	}

	public String intern(StringBuilder buffer, int offset, int end) {
		int length = end - offset;
		// Empty or reversed ranges return an empty string without adding an entry.
		if (length <= 0) {
			return "";
		} else {
			int hc = this.seed + length;

			int i;
			for(i = offset; i < end; ++i) {
				hc += buffer.charAt(i) ^ hc << 7;
			}

			// Folds high bits into low ones, since the bucket index uses only hc & mask.
			hc -= hc >> 17;
			hc -= hc >> 11;
			hc -= hc >> 5;
			Entry entry = this.buckets[hc & this.mask];

			while(true) {
				if (entry != null) {
					if (entry.hash != hc || !regionEquals(entry.text, buffer, offset, end)) {
						entry = entry.next;
						continue;
					}

					i = 1;
				} else {
					i = 0;
				}

				if (i != 0) {
					return entry.text;
				}

				String text = buffer.substring(offset, end);
				return this.addEntry(text, hc);
			}
		}
	}

	private String addEntry(String text, int hc) {
		int idx = hc & this.mask;
		Entry e = new Entry(text, hc, this.buckets[idx]);
		this.buckets[idx] = e;
		// The table grows when the entry count reaches the bucket count; with 32 buckets, the 32nd
		// entry triggers growth to 64.
		if (this.size++ == this.mask) {
			this.resize();
		}

		return text;
	}

	private void resize() {
		// mask stays of the form 2^n - 1 (31 to 63), so hash & mask remains a valid index.
		int newMask = (this.mask << 1) + 1;
		Entry[] newBuckets = new Entry[newMask + 1];
		Entry[] oldBuckets = this.buckets;

		for(int i = 0; i < oldBuckets.length; ++i) {
			Entry e = oldBuckets[i];

			while(e != null) {
				int idx = e.hash & newMask;
				Entry next = e.next;
				e.next = newBuckets[idx];
				newBuckets[idx] = e;
				e = next;
			}
		}

		this.buckets = newBuckets;
		this.mask = newMask;
	}

	public static boolean regionEquals(String text, StringBuilder buffer, int offset, int end) {
		int length = end - offset;
		if (length != text.length()) {
			return false;
		} else {
			for(int i = 0; i < length; ++i) {
				if (text.charAt(i) != buffer.charAt(offset + i)) {
					return false;
				}
			}

			return true;
		}
	}

	class Entry {
		public String text;
		public int hash;
		public Entry next;

		public Entry(String text, int hash, Entry next) {
			this.text = text;
			this.hash = hash;
			this.next = next;
		}
	}
}
