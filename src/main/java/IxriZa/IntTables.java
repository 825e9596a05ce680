package IxriZa;

class IntTables {
	
	public int[] first;
	public int[] second;
	
	public IntTables() {
		// Both tables hold 16 entries, all zero at first.
		first = new int[16];
		second = new int[16];
	}
	
}
