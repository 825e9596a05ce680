/*
 * Extracts the chosen archive entries to disk, acting as the archive's callback. A selection list
 * parallel to the entries picks what to extract. extractSelected adds up the sizes of the chosen
 * entries into the progress total and starts archive.extract, which then calls openEntry,
 * writeChunk and closeEntry for each entry. The output stream and target file are shared fields,
 * so entries are handled one at a time: openEntry sets them and closeEntry closes the stream and
 * clears them. Entry names are resolved under the archive's base directory and rejected if they
 * lead outside it.
 */
package IxriZa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ArchiveExtractor implements ExtractCallback {

	private Archive archive;
	private SelectionSet selection = new SelectionSet();
	private File target = null;
	private ByteCache cache = new ByteCache();
	private OutputStream output = null;

	public ArchiveExtractor(Archive archive) {
		this.archive = archive;
		// Every entry starts unselected, so nothing is extracted until selectAll or setSelected is
		// called.
		for (int x = 0; x < archive.getEntries().size(); x++)
			selection.add(false);
	}

	/**
	 * Marks all entries as selected.
	 */
	public void selectAll() {
		for (int x = 0; x < archive.getEntries().size(); x++)
			selection.set(x, true);
	}

	/**
	 * Sets the selected state of the specified entry.
	 */
	public void setSelected(int index, boolean selected) {
		selection.set(index, selected);
	}

	/**
	 * Reports whether an entry is selected.
	 */
	@Override
	public boolean isSelected(int index) {
		return selection.get(index);
	}

	/**
	 * Resets the progress, sums up the sizes of the selected entries and has the archive extract
	 * them.
	 */
	public void extractSelected() {
		// Both counters are reset first so that a second extraction does not add onto the progress
		// of the previous run.
		archive.setTotalBytes(0);
		((ProgressArchive) archive).setCompletedBytes(0);
		ArchiveEntry entry;
		for (int x = 0; x < archive.getEntries().size(); x++) {
			entry = archive.getEntries().get(x);
			if (selection.get(x)) {
				archive.setTotalBytes(archive.getTotalBytes() + entry.getSize());
			}
		}
		archive.extract(this);
	}

	/**
	 * Handles a call by the extractor to open an entry for writing.
	 */
	@Override
	public OutputStream openEntry(int entryIndex, boolean isDirectory) {

		ArchiveEntry entry = archive.getEntries().elementAt(entryIndex);

		boolean skipEntry = !selection.get(entryIndex);

		// The archive may change the skip decision through this one-element array, which serves as
		// an out parameter.
		boolean[] skip = new boolean[1];
		skip[0] = skipEntry;
		((ProgressArchive) archive).skipEntry(entryIndex, skip);

		// When the archive forces a selected entry to be skipped, its size still counts as
		// completed so progress can reach the total. When it forces an unselected entry to be
		// extracted, its size is added to the total, since extractSelected left it out.
		if (skip[0]) {
			if (!skipEntry) {
				((ProgressArchive) archive).setCompletedBytes(archive.getCompletedBytes() + entry.getSize());
			}
			return null;
		} else {
			if (skipEntry) {
				archive.setTotalBytes(archive.getTotalBytes() + entry.getSize());
			}
		}

		if (archive.isUsePaths()) {
			entry.setPath(archive.resolvePath(entry.getName()));
		}

		if (isDirectory) {
			// Empty names are ignored and an existing directory is left as it is. A failure to
			// create the directory is reported as error 113 and does not stop extraction.
			if ((entry.getName().length() > 0) && archive.isCreateDirectories()) {
				String newDir = resolveInBase(entry.getName());
				if (!(new File(newDir)).exists()) {
					if (!(new File(newDir)).mkdirs()) {
						archive.reportError(113, "Failed to create necessary directories.");
					}
				}
			}
		} else {
			// In test-only mode no file is opened, and writeChunk still counts the bytes and
			// passes the data to the archive.
			if (archive.isTestOnly()) {
				return null;
			}
			// confirm overwrites and get the correct path
			target = prepareTarget(entryIndex);
			if (target != null) {
				try {
					output = new FileOutputStream(target);
					archive.writeData(entryIndex, null, 0, 0);
					return output;
				} catch (FileNotFoundException e) {
					throw new SshException(e);
				}

			}
		}
		return null;
	}

	/**
	 * Prepares for writing to an entry.
	 */
	private File prepareTarget(int entryIndex) {

		String outputPath = archive.getEntries().elementAt(entryIndex).getName();

		if (!outputPath.equals("")) {
			outputPath = resolveInBase(outputPath);
		}

		archive.setOutputPath(outputPath);

		String[] newPath = new String[1];
		newPath[0] = outputPath;
		try {
			// confirmPath may replace the path through newPath or refuse the entry, in which case
			// openEntry returns null and nothing is written.
			if (!archive.confirmPath(newPath, entryIndex, false)) {
				return null;
			}
		} catch (IOException e) {
			throw new SshException(e);
		}
		outputPath = newPath[0];
		return new File(outputPath);
	}

	/**
	 * Joins an entry name to the base directory, making sure that the
	 * result stays inside the base directory.
	 */
	private String resolveInBase(String name) {
		String base = archive.getBaseDirectory();
		try {
			// A null or empty base means the current directory. Both paths are made canonical so
			// that '..' parts are resolved before the check. For example, base /out with name
			// ../etc/x gives /etc/x, which fails startsWith and throws. Path.startsWith compares
			// whole name elements, so /outside is not counted as inside /out.
			File baseDir = new File((base == null || base.length() == 0) ? "." : base).getCanonicalFile();
			File file = new File(baseDir, name).getCanonicalFile();
			if (!file.toPath().startsWith(baseDir.toPath())) {
				throw new SshException("The entry path is outside of the base directory: " + name);
			}
			return file.getPath();
		} catch (IOException e) {
			throw new SshException(e);
		}
	}

	/**
	 * Handles a data chunk.
	 */
	@Override
	public void writeChunk(int entryIndex, byte[] buffer, int offset, int length) {
		if (archive != null) {
			// Completed bytes only grow while a file is open or in test-only mode, so chunks of
			// skipped entries do not move the progress.
			if ((output != null) || archive.isTestOnly()) {
				((ProgressArchive) archive).setCompletedBytes(archive.getCompletedBytes() + length);
			}
			if (selection.get(entryIndex)) {
				if (archive.isTestOnly()) {
					archive.writeData(entryIndex, buffer, offset, length);
				} else {
					archive.writeData(entryIndex, null, 0, 0);
				}
			}
			archive.setEntryProgress(0);

			// The abort flag is checked after every chunk, and the partial file is closed and
			// deleted before AbortException is thrown.
			if (archive.isAborted()) {
				// Close the output and remove the partial file

				if (output != null) {
					try {
						output.flush();
						output.close();
					} catch (IOException e) {
						throw new SshException(e);
					}
				}

				if (target != null)
					target.delete();

				throw new AbortException("User aborted.");
			}
		}
	}

	/**
	 * Called when an entry is closed.
	 */
	@Override
	public void closeEntry(int entryIndex, int crc32) {

		if (output != null) {
			try {
				output.flush();
				output.close();
				output = null;
			} catch (IOException e) {
				throw new SshException(e);
			}
		}
		ArchiveEntry entry = archive.getEntries().elementAt(entryIndex);

		// Checks run only when a file was written and the run was not aborted. A stored checksum
		// of zero skips the comparison; any other mismatch throws.
		if (target != null && !archive.isAborted()) {

			int crc = (int) (entry.getChecksum() & 0xffffffff);
			if (crc != 0 && crc != crc32)
				throw new SshException("The CRC check is incorrect.");

			// handle file times if specified
			if (archive.isPreserveDates()) {

				try {
					long time = entry.getModifyTime();
					// A modify time of zero counts as unset, and a failure to set the date is only
					// a warning.
					if (time != 0) {
						if (!target.setLastModified(time)) {
							archive.reportWarning("Unable to set file date.", 128, entryIndex, entry.getName());
						}
					}
				} catch (Exception e) {
					archive.reportWarning("Unable to set file date.", 128, entryIndex, entry.getName());
				}
			}

			try {
				archive.applyAttributes(target, entry);
			} catch (java.io.IOException e) {
				throw new SshException(e);
			}

			target = null; // reset handle
		}
		// entryDone is called whether or not a file was written for this entry.
		archive.entryDone(entryIndex);
	}

	/**
	 * Returns the archive password.
	 */
	@Override
	public String getPassword(int entryIndex) {
		return archive.getPassword();
	}

	@Override
	public void putData(String name, byte[] data) {
		cache.put(name, data);
	}

	@Override
	public byte[] getData(String name) {
		return cache.get(name);
	}
}
