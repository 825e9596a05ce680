/*
 * Reads and writes a block of length-prefixed extra fields, optionally preceded by an int-length
 * header, with a parsed ExtraField record after each field when the header is present. toBytes
 * writes the same layout that parse reads.
 */
package IxriZa;

import java.util.Vector;

/***************************************************************************************************
 * Manages lists of extra fields
 *
 **************************************************************************************************/
class ExtraFieldList {
	public Vector fields;
	public Vector records;
	public byte[] header;
	public boolean hasHeader = true;

	public ExtraFieldList(boolean hasHeader) {
		header = Constants.EMPTY_BYTES;
		fields = new Vector();
		records = new Vector();
		this.hasHeader = hasHeader;
	}

	public void parse(byte[] data, int[] offset) {
		ByteStream bs = new ByteStream(data, offset[0], data.length - offset[0]);
		int len;

		if (hasHeader) {
			len = bs.readInt();
			header = bs.readBytes(len);
		}
		len = bs.readShort();
		byte[] fieldBytes = bs.readBytes(len);
		// Writes the stream position after the field block back into offset[0], so the caller's
		// offset moves past this block.
		offset[0] = bs.position();

		bs = new ByteStream(fieldBytes);
		while (bs.available() > 0) {
			len = bs.readShort();
			// Zero-length fields are skipped and not added to the list; a record follows a field
			// only when bytes remain.
			if (len > 0) {
				this.fields.add(bs.readBytes(len));

				if (hasHeader) {
					if (bs.available() > 0) {
						ExtraField xf = new ExtraField();
						xf.parse(bs);
						records.add(xf);
					}
				}
			}
		}
	}

	public byte[] toBytes() {
		ByteStream bs = new ByteStream();
		if (hasHeader) {
			bs.writeInt(header.length);
			if (header.length > 0)
				bs.writeBytes(header);
		}

		ByteStream bs2 = new ByteStream();
		ExtraField xf;
		for (int i = 0; i < fields.size(); i++) {
			byte[] bytes = (byte[]) fields.get(i);

			bs2.writeShort(bytes.length);
			bs2.writeBytes(bytes);
			if (hasHeader) {
				// Fields that have no matching record are written with an empty ExtraField, so
				// each field is followed by a record.
				xf = (i < records.size()) ? (ExtraField) records.get(i) : new ExtraField();
				bs2.writeBytes(xf.toBytes());
			}
		}
		bs.writeShort(bs2.size());
		if (bs2.size() > 0)
			bs.writeBytes(bs2.toByteArray());
		return bs.toByteArray();
	}
}
