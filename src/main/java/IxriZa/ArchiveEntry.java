/*
 * Holds the metadata of one file in an archive and converts it to and from a binary record whose
 * layout depends on a format version. The record opens with an int of flag bits. Each optional
 * field is present only when its flag bit is set and the version supports it, so reader and writer
 * must test the same bits in the same order. Times are scaled by timeScale on the way in and out.
 * getPermissions renders the mode bits and file type as a listing-style string, and the remaining
 * methods are plain accessors over package-visible fields.
 */
package IxriZa;

/**
 * <p>
 * Represents an archive entry (file).
 * </p>
 *
 */
public class ArchiveEntry implements Cloneable
{
  /**
   * Scale between the stored times and the times held by the entry.
   */
  public static long timeScale = 1000L;

  /**
   * Bit set saying which optional fields the record carries. The constructor reads it first, and
   * write masks it per version before using it.
   */
  int flags = 0;
  /**
   * Defaults to 1; 2 marks a directory and 3 a symbolic link, which is what getPermissions checks.
   */
  int fileType = 1;
  boolean isDirectory = false;
  boolean isSymlink = false;
  long size = 0;
  long checksum = 0;
  String owner = "";
  String group = "";
  /**
   * Permission bits read by getPermissions; before version 4 the constructor also takes the file
   * type from its upper bits.
   */
  int mode = 0;
  long accessTime = 0;
  int accessTimeExtra = 0;
  long createTime = 0;
  int createTimeExtra = 0;
  long modifyTime = 0;
  int modifyTimeExtra = 0;
  String linkTarget = "";
  int uid = 0;
  int gid = 0;
  int diskNumber = 0;
  String comment = "";
  int internalAttr = 0;
  String extra = "";
  /**
   * The entry's path in the archive.
   */
  String name = "";

  /**
   * Construct a new archive entry.
   */
  ArchiveEntry()
  {
  }

  /**
   * <p>
   * Construct a new archive entry by reading from an archive using the
   * buffer provided.
   * </p>
   * @param in buffer to read from
   * @param version binary format version
   */
  ArchiveEntry(DataBuffer in, int version)
  {
    // Fields are read strictly in the order write emits them, so any change here must be mirrored
    // there. A field whose flag is clear keeps its default.
    flags = in.readInt();
    if (version >= 4)
    {
      // From version 4 the type is stored directly; older versions derive directory and symlink
      // from the mode bits further down.
      fileType = in.readShort();
      isDirectory = fileType == 2;
      isSymlink = fileType == 3;
    }
    if ( (flags & 0x1) == 0x1)
    {
      size = in.readLong();
    }
    if (version >= 6 && (flags & 0x400) == 0x400)
    {
      checksum = in.readLong();
    }
    // Before version 4 owner and group are numeric ids turned into strings; later versions store
    // them as strings under bit 0x80.
    if (version < 4)
    {
      if ( (flags & 0x2) == 0x2)
      {
        owner = "" + in.readInt();
        group = "" + in.readInt();
      }
    }
    else
    {
      if ( (flags & 0x80) == 0x80)
      {
        owner = in.readString();
        group = in.readString();
      }
    }
    if ( (flags & 0x4) == 0x4)
    {
      mode = in.readInt();
      if (version < 4)
      {
        // Mask 0xf000 picks the type part of the mode: 0x4000 means directory and 0xa000 symlink.
        isDirectory = (mode & 0xf000) == 0x4000;
        isSymlink = (mode & 0xf000) == 0xa000;
        fileType = isDirectory ? 2 : isSymlink ? 3 : 1;
      }
    }
    if (version < 4)
    {
      if ( (flags & 0x8) == 0x8)
      {
        // Below version 4 access and modify time are ints under the single bit 0x8. Each is
        // multiplied by timeScale, so a stored 1700 becomes 1700000 with the default scale of
        // 1000.
        accessTime = in.readInt() * timeScale;
        modifyTime = in.readInt() * timeScale;
      }
    }
    else
    {
      if ( (flags & 0x8) == 0x8)
      {
        accessTime = in.readLong() * timeScale;
        // Bit 0x100 adds an extra int after each time that is present, for access, create and
        // modify alike.
        if ( (flags & 0x100) == 0x100)
        {
          accessTimeExtra = in.readInt();
        }
      }
      if ( (flags & 0x10) == 0x10)
      {
        createTime = in.readLong() * timeScale;
        if ( (flags & 0x100) == 0x100)
        {
          createTimeExtra = in.readInt();
        }
      }
      if ( (flags & 0x20) == 0x20)
      {
        modifyTime = in.readLong() * timeScale;
        if ( (flags & 0x100) == 0x100)
        {
          modifyTimeExtra = in.readInt();
        }
      }
      if ( (flags & 0x8000) == 0x8000)
      {
        // A further time field is read and discarded
        in.readLong();
        if ( (flags & 0x100) == 0x100)
        {
          in.readInt();
        }
      }
    }
    if (version >= 4)
    {
      if ( (flags & 0x40) == 0x40)
      {
        linkTarget = in.readString();
      }
    }
    if (version >= 5)
    {
      if ( (flags & 0x200) == 0x200)
      {
        uid = in.readInt();
        if (version >= 6)
        {
          gid = in.readInt();
        }
      }
    }
    if (version >= 6)
    {
      if ( (flags & 0x800) == 0x800)
      {
        diskNumber = in.readShort();
      }
      if ( (flags & 0x1000) == 0x1000)
      {
        comment = in.readString();
      }
      if ( (flags & 0x2000) == 0x2000)
      {
        internalAttr = in.readInt();
      }
      if ( (flags & 0x4000) == 0x4000)
      {
        extra = in.readString();
      }
    }
    // The top bit announces a count followed by that many pairs of strings. They are consumed so
    // the buffer position stays correct for whatever follows.
    if ( (flags & 0x80000000) == 0x80000000)
    {
      /* Extended name/value pairs are read and discarded */
      int len = in.readInt();
      for (int i = 0; i < len; i++)
      {
        in.readString();
        in.readString();
      }
    }
  }

  /**
   * Write the entry to the buffer provided.
   *
   * @param out buffer to write to
   * @param version binary format version
   */
  public void write(DataBuffer out, int version)
  {
    // The mask keeps only the bits the target version can carry: 0xf below version 4, 0x1fd from
    // 4, 0x3fd from 5 (adding uid), and 0x7bfd from 6. From version 4 on none of the masks keep
    // 0x2, 0x400 or 0x8000, so no checksum or further time field is written.
    int val = flags;
    if (version >= 6)
    {
      val = flags & 0x7bfd;
    }
    else if (version >= 5)
    {
      val = flags & 0x3fd;
    }
    else if (version >= 4)
    {
      val = flags & 0x1fd;
    }
    else
    {
      val = flags & 0xf;
    }
    // The masked value is what the reader will see, so every later test uses val rather than flags
    // to keep the record consistent with its own header.
    out.writeInt(val);
    if (version >= 4)
    {
      out.writeShort(fileType);
    }
    if ( (val & 0x1) == 0x1)
    {
      out.writeLong(size);
    }
    if (version < 4)
    {
      if ( (val & 0x2) == 0x2)
      {
        // An empty owner or group is replaced by "0" on the entry itself. A name that is not a
        // number is written as 0, since this layout holds only ints.
        if (owner.length() == 0)
        {
          owner = "0";
        }
        if (group.length() == 0)
        {
          group = "0";
        }
        try
        {
          out.writeInt(Integer.parseInt(owner));
        }
        catch (Exception ex)
        {
          out.writeInt(0);
        }
        try
        {
          out.writeInt(Integer.parseInt(group));
        }
        catch (Exception ex)
        {
          out.writeInt(0);
        }
      }
    }
    else
    {
      if ( (val & 0x80) == 0x80)
      {
        out.writeString(owner);
        out.writeString(group);
      }
    }
    if ( (val & 0x4) == 0x4)
    {
      // Before version 4 the type travels in the mode's type bits, so a mode without them gets
      // 0x4000 for a directory or 0xa000 for a symlink.
      out.writeInt(version >= 4 || (mode & 0xf000) != 0 ? mode
          : mode | (fileType == 2 ? 0x4000 : fileType == 3 ? 0xa000 : 0));
    }
    if (version < 4)
    {
      if ( (val & 0x8) == 0x8)
      {
        // Dividing by timeScale reverses the read scaling, so 1700000 is written as 1700; before
        // version 4 the result is also cut to an int.
        out.writeInt( (int) (accessTime / timeScale));
        out.writeInt( (int) (modifyTime / timeScale));
      }
    }
    else
    {
      if ( (val & 0x8) == 0x8)
      {
        out.writeLong(accessTime / timeScale);
        if ( (val & 0x100) == 0x100)
        {
          out.writeInt(accessTimeExtra);
        }
      }
      if ( (val & 0x10) == 0x10)
      {
        out.writeLong(createTime / timeScale);
        if ( (val & 0x100) == 0x100)
        {
          out.writeInt(createTimeExtra);
        }
      }
      if ( (val & 0x20) == 0x20)
      {
        out.writeLong(modifyTime / timeScale);
        if ( (val & 0x100) == 0x100)
        {
          out.writeInt(modifyTimeExtra);
        }
      }
    }
    if (version >= 4)
    {
      if ( (val & 0x40) == 0x40)
      {
        out.writeString(linkTarget);
      }
    }
    // Version 5 writes only uid under 0x200, and version 6 follows it with gid, matching the
    // constructor.
    if (version >= 5)
    {
      if ( (val & 0x200) == 0x200)
      {
        out.writeInt(uid);
        if (version >= 6)
        {
          out.writeInt(gid);
        }
      }
    }
    if (version >= 6)
    {
      if ( (val & 0x800) == 0x800)
      {
        out.writeShort(diskNumber);
      }
      if ( (val & 0x1000) == 0x1000)
      {
        out.writeString(comment);
      }
      if ( (val & 0x2000) == 0x2000)
      {
        out.writeInt(internalAttr);
      }
      if ( (val & 0x4000) == 0x4000)
      {
        out.writeString(extra);
      }
    }
  }

  /**
   * Get the permissions string for this entry.
   *
   * @return permissions string
   */
  public String getPermissions()
  {
    // Starts from full permissions and blanks each position whose mode bit is missing.
    byte[] perms = ByteUtils.toBytes("-rwxrwxrwx");
    if (isDirectory || getFileType() == 2)
    {
      perms[0] = 'd';
    }
    // Checked after the directory test, so an entry flagged as both shows 'l'.
    if (isSymlink || getFileType() == 3)
    {
      perms[0] = 'l';
    }
    // bit halves from 256 down to 1 while idx moves from 1 to 9. Mode 493 (octal 755) lacks 16 and
    // 2, giving -rwxr-xr-x.
    int bit = 256;
    int idx = 1;
    while (bit > 0)
    {
      if ( (bit & mode) != bit)
      {
        perms[idx] = '-';
      }
      bit = bit / 2;
      idx++;
    }
    return ByteUtils.fromBytes(perms);
  }

  /**
   * Set the flags.
   *
   * @param flags flags
   */
  public void setFlags(int flags)
  {
    // These bits, masked by version, decide which fields write emits, so setting a value alone
    // does not put it in the record.
    this.flags = flags;
  }

  /**
   * Get the access time.
   *
   * @return time
   */
  public long getAccessTime()
  {
    return accessTime;
  }

  /**
   * Set the access time.
   *
   * @param accessTime time
   */
  public void setAccessTime(long accessTime)
  {
    // Held in scaled units, and write divides by timeScale, so 1700999 is written as 1700.
    this.accessTime = accessTime;
  }

  /**
   * Get the extra value stored with the access time.
   *
   * @return extra value
   */
  public int getAccessTimeExtra()
  {
    return accessTimeExtra;
  }

  /**
   * Set the extra value stored with the access time.
   *
   * @param accessTimeExtra extra value
   */
  public void setAccessTimeExtra(int accessTimeExtra)
  {
    this.accessTimeExtra = accessTimeExtra;
  }

  /**
   * Get the checksum of the file.
   *
   * @return checksum value
   */
  public long getChecksum()
  {
    return checksum;
  }

  /**
   * Set the checksum of the file.
   *
   * @param checksum checksum
   */
  public void setChecksum(long checksum)
  {
    this.checksum = checksum;
  }

  /**
   * Get the user Id of the file
   *
   * @return user Id
   */
  public int getUid()
  {
    return uid;
  }

  /**
   * Set the user Id of the file
   * @param uid user Id
   */
  public void setUid(int uid)
  {
    this.uid = uid;
  }

  /**
   * Get the creation time.
   *
   * @return time
   */
  public long getCreateTime()
  {
    return createTime;
  }

  /**
   * Set the creation time.
   *
   * @param createTime time
   */
  public void setCreateTime(long createTime)
  {
    this.createTime = createTime;
  }

  /**
   * Get the extra value stored with the creation time.
   *
   * @return extra value
   */
  public int getCreateTimeExtra()
  {
    return createTimeExtra;
  }

  /**
   * Set the extra value stored with the creation time.
   *
   * @param createTimeExtra extra value
   */
  public void setCreateTimeExtra(int createTimeExtra)
  {
    this.createTimeExtra = createTimeExtra;
  }

  /**
   * Get the group Id of the file
   *
   * @return group Id
   */
  public int getGid()
  {
    return gid;
  }

  /**
   * Set the group Id of the file
   * @param gid group Id
   */
  public void setGid(int gid)
  {
    this.gid = gid;
  }

  /**
   * Get the size of the file in bytes.
   *
   * @return file size
   */
  public long getSize()
  {
    return size;
  }

  /**
   * Set the size of the file in bytes.
   *
   * @param size file size
   */
  public void setSize(long size)
  {
    this.size = size;
  }

  /**
   * Get the file type. 2 marks a directory and 3 a symbolic link.
   * @return the file type
   */
  public int getFileType()
  {
    return fileType;
  }

  /**
   * Set the file type. 2 marks a directory and 3 a symbolic link.
   * @param fileType file type
   */
  public void setFileType(int fileType)
  {
    // isDirectory and isSymlink are left as they were, but getPermissions also reads the type, so
    // the new value still shows there.
    this.fileType = fileType;
  }

  /**
   * Get the group of the file.
   *
   * @return group
   */
  public String getGroup()
  {
    return group;
  }

  /**
   * Set the group of the file.
   *
   * @param group group
   */
  public void setGroup(String group)
  {
    this.group = group;
  }

  /**
   * Get the modification time.
   *
   * @return time
   */
  public long getModifyTime()
  {
    return modifyTime;
  }

  /**
   * Set the modification time.
   *
   * @param modifyTime time
   */
  public void setModifyTime(long modifyTime)
  {
    this.modifyTime = modifyTime;
  }

  /**
   * Get the extra value stored with the modification time.
   *
   * @return extra value
   */
  public int getModifyTimeExtra()
  {
    return modifyTimeExtra;
  }

  /**
   * Set the extra value stored with the modification time.
   *
   * @param modifyTimeExtra extra value
   */
  public void setModifyTimeExtra(int modifyTimeExtra)
  {
    this.modifyTimeExtra = modifyTimeExtra;
  }

  /**
   * Set the access permissions.
   *
   * @param mode permission bits
   */
  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * Set the disk number of the file.
   *
   * @param diskNumber disk number
   */
  public void setDiskNumber(int diskNumber)
  {
    this.diskNumber = diskNumber;
  }

  /**
   * Get the internal attributes for the file.
   *
   * @return internal attributes
   */
  public int getInternalAttr()
  {
    return internalAttr;
  }

  /**
   * Set the internal attributes for the file.
   *
   * @param internalAttr internal attributes
   */
  public void setInternalAttr(int internalAttr)
  {
    this.internalAttr = internalAttr;
  }

  /**
   * Get any extra information for the file.
   *
   * @return extra information
   */
  public String getExtra()
  {
    return extra;
  }

  /**
   * Set any extra information for the file.
   *
   * @param extra information
   */
  public void setExtra(String extra)
  {
    this.extra = extra;
  }

  /**
   * Get any comment for the file.
   *
   * @return comment
   */
  public String getComment()
  {
    return comment;
  }

  /**
   * Set any comment for the file.
   *
   * @param comment comment
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * Get the owner of the file.
   *
   * @return owner
   */
  public String getOwner()
  {
    return owner;
  }

  /**
   * Set the owner of the file.
   *
   * @param owner owner
   */
  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  /**
   * Get the access permissions.
   *
   * @return access permissions
   */
  public int getMode()
  {
    return mode;
  }

  /**
   * Get the disk number.
   *
   * @return disk number
   */
  public int getDiskNumber()
  {
    return diskNumber;
  }

  /**
   * Get the entry's path in the archive.
   *
   * @return path
   */
  public String getName()
  {
    return name;
  }

  /**
   * Set the entry's path in the archive, which getName returns.
   *
   * @param path path
   */
  public void setPath(String path)
  {
    this.name = path;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
