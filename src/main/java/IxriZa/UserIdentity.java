package IxriZa;

import java.util.Vector;

/**
 * One user id with a primary signature and any number of secondary ones. Secondary signatures,
 * type bytes and notes are kept at matching indexes.
 */
class UserIdentity extends PgpObject implements Cloneable
{
	private UserIdPacket userId;
	// 1: not verified, 2: signature valid, 4: no signature.
	private int status;
	private SignaturePacket signature;
	private Vector otherSignatures;
	private ByteBuilder signatureTypes;
	private StringList signatureNotes;
	private ByteBuilder trustData;

	public UserIdentity()
	{
		userId = new UserIdPacket();
		otherSignatures = new Vector();
		signatureTypes = new ByteBuilder();
		signatureNotes = new StringList();
		trustData = new ByteBuilder();
		status = 1;
		signature = new SignaturePacket();
		// While the primary stays empty, the getters below return defaults or 0.
		signature.clear();
	}

	public void setName(UserIdPacket aUserId)
	{
		userId.load(aUserId.getData(), aUserId.getLength());
		// A new name resets the status to not verified, because verify checks the signature
		// against this name.
		status = 1;
	}

	public UserIdPacket getName()
	{
		return userId;
	}

	public String getNameString()
	{
		return userId.getText();
	}

	/**
	 * Returns the key flags of the primary signature, or 0 when there is none.
	 */
	public int getKeyFlags()
	{
		if (!PacketUtil.isEmpty(signature)) {
			return signature.getKeyFlags();
		}
		return 0;
	}

	public void writeSymmetricAlgorithms(ByteBuilder aOutput)
	{
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeSymmetricAlgorithms(aOutput);
		} else {
			aOutput.append(PgpDefaults.defaultSymmetricAlgorithms());
		}
	}

	public void writeHashAlgorithms(ByteBuilder aOutput)
	{
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeHashAlgorithms(aOutput);
		} else {
			aOutput.append(PgpDefaults.defaultHashAlgorithms());
		}
	}

	public void writeCompressionAlgorithms(ByteBuilder aOutput)
	{
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeCompressionAlgorithms(aOutput);
		} else {
			aOutput.append(PgpConstants.DEFAULT_COMPRESSION_ALGORITHMS, 4);
		}
	}

	public void writeFeatures(ByteBuilder aOutput)
	{
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeFeatures(aOutput);
		} else {
			aOutput.append(PgpDefaults.defaultFeatures());
		}
	}

	public int getKeyExpirationTime()
	{
		if (!PacketUtil.isEmpty(signature)) {
			return signature.getKeyExpirationTime();
		}
		return 0;
	}

	public int getTrustLevel()
	{
		if (!PacketUtil.isEmpty(signature)) {
			return signature.getTrustLevel();
		}
		return 0;
	}

	public boolean isPrimaryUserId()
	{
		return (!PacketUtil.isEmpty(signature)) && (signature.isPrimaryUserId());
	}

	public void setPrimary(SignaturePacket aSignature, int aType)
	{
		// A newer existing primary keeps its place and the incoming signature becomes secondary.
		// Otherwise the incoming one replaces the primary, including at equal creation time, and
		// the old primary is dropped.
		if ((!PacketUtil.isEmpty(signature)) && (isNewerThan(aSignature)))
		{
			addSecondary(aSignature, aType);
		}
		else
		{
			status = aType;
			signature.load(aSignature.getData(), aSignature.getLength());
		}
	}

	public void addSecondary(SignaturePacket aSignature, int aType)
	{
		SignaturePacket copiedSignature = new SignaturePacket();
		copiedSignature.load(aSignature.getData(), aSignature.getLength());
		otherSignatures.add(copiedSignature);
		// Only the low 8 bits of the type are stored.
		signatureTypes.append((byte)(aType & 0xFF));
		signatureNotes.add("");
	}

	public boolean isNewerThan(UserIdentity aOther)
	{
		return isNewerThan(aOther.signature);
	}

	public boolean isNewerThan(SignaturePacket aSignature)
	{
		// An empty own signature is never newer; a non-empty one is always newer than an empty
		// one.
		if (PacketUtil.isEmpty(signature)) {
			return false;
		}
		if (PacketUtil.isEmpty(aSignature)) {
			return true;
		}
		return signature.getCreationTime() > aSignature.getCreationTime();
	}

	public void collect(Vector aPackets)
	{
		if (!PacketUtil.isEmpty(signature)) {
			aPackets.add(signature);
		}
		for (int i = 0; i < otherSignatures.size(); i++) {
			aPackets.add(otherSignatures.get(i));
		}
	}

	public void collectSigs(Vector aPackets)
	{
		if (!PacketUtil.isEmpty(signature)) {
			signature.collect(aPackets);
		}
		for (int i = 0; i < otherSignatures.size(); i++) {
			((SignaturePacket)otherSignatures.get(i)).collect(aPackets);
		}
	}

	public void verify(KeyPacket aKey)
	{
		// Statuses 2 and 4 are final. An invalid signature throws and leaves the status unchanged.
		if ((status == 2) || (status == 4)) {
			return;
		}
		if (PacketUtil.isEmpty(signature))
		{
			status = 4;
		}
		else if (signature.verify(aKey, userId))
		{
			status = 2;
		}
		else
		{
			throw new SshException(119, "UserId signature is not valid.");
		}
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		UserIdentity copy = new UserIdentity();
		copy.setName(userId);
		// Must follow setName, which resets the status; setPrimary then carries over this status.
		copy.setPrimary(signature, status);
		for (int i = 0; i < otherSignatures.size(); i++)
		{
			SignaturePacket copiedSignature = new SignaturePacket();
			SignaturePacket source = (SignaturePacket)otherSignatures.get(i);
			copiedSignature.load(source.getData(), source.getLength());
			// Added directly rather than through addSecondary, because types and notes are copied
			// separately below and would otherwise be appended twice.
			copy.otherSignatures.add(copiedSignature);
		}
		copy.signatureTypes.set(signatureTypes.getBytes(), signatureTypes.length());
		for (int i = 0; i < signatureNotes.size(); i++) {
			copy.signatureNotes.add(signatureNotes.get(i), signatureNotes.getTag(i));
		}
		copy.trustData.set(trustData.getBytes(), trustData.length());
		return copy;
	}
}
