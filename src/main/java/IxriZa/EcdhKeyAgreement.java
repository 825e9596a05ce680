package IxriZa;

import java.math.BigInteger;

class EcdhKeyAgreement extends KeyExchange {
	private EcKey publicPoint = null;
	private EcKey curveParams = null;

	@Override
	public byte[] getEncodedPoint() {
		// Raw keys are returned as stored. Other keys are encoded as an uncompressed point.
		return this.publicPoint.isRawKey() ? this.publicPoint.rawKey : this.publicPoint.encodePoint(false);
	}

	@Override
	public byte[] getPublicKey() {
		return this.getEncodedPoint();
	}

	@Override
	public void setPrivateValue(BigInteger privateKey) {
	}

	@Override
	public void setPublicValue(BigInteger y) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setCurveId(int curveId) throws CipherException {
		// The id is ignored, and a key is generated for the curve type already set. setCurveType
		// or setParameters must run first.
		this.generateKey();
	}

	@Override
	public byte[] getAgreementValue() {
		return EcMath.agree(this.publicPoint, this.curveParams);
	}

	@Override
	public byte[] getSharedSecret() {
		return this.getAgreementValue();
	}

	public void generateKey() throws CipherException {
		this.publicPoint = EcMath.generateKey(this.curveParams.curveType);
	}

	public void setPublicPoint(EcKey publicPoint) {
		this.publicPoint = publicPoint;
	}

	@Override
	public void setEncodedPoint(byte[] encoded) {
		if (this.curveParams.isRawKey()) {
			this.curveParams.rawKey = encoded;
			// keySize is in bits, so a 32-byte raw key gives 256.
			super.keySize = encoded.length * 8;
		} else {
			this.curveParams.decodePoint(encoded);
			// For encoded points the size comes from the x coordinate length, or 0 when x is
			// unset.
			super.keySize = this.curveParams.x == null ? 0 : this.curveParams.x.length * 8;
		}

	}

	public void setParameters(EcKey parameters) {
		// curveParams is created by whichever setter runs first.
		if (this.curveParams == null) {
			this.curveParams = new EcKey();
		}

		this.curveParams.copyFrom(parameters, false);
		super.keySize = this.curveParams.getKeyBits();
	}

	public void setCurveType(int curveType) {
		if (this.curveParams == null) {
			this.curveParams = new EcKey();
		}

		this.curveParams.curveType = curveType;
	}

	public void setCurveChecked(int tlsCurveId, boolean userValue) {
		this.setCurveType(fromTlsCurveId(tlsCurveId));
		if (userValue) {
			super.namedCurve = tlsCurveId;
		}

	}

	public int getCurveId() {
		return toTlsCurveId(this.curveParams.curveType);
	}

	/**
	 * Types 3 and 5 share id 29, and types 4 and 6 share id 30, so the reverse mapping always
	 * yields 5 or 6. Unlisted types throw.
	 */
	public static int toTlsCurveId(int curveType) {
		switch(curveType) {
			case 0:
				return 23;
			case 1:
				return 24;
			case 2:
				return 25;
			case 3:
			case 5:
				return 29;
			case 4:
			case 6:
				return 30;
			default:
				throw new SshException("Unknown ECC curve algorithm.");
		}
	}

	/**
	 * Only the five listed ids are accepted; any other id throws.
	 */
	public static int fromTlsCurveId(int tlsCurveId) {
		switch(tlsCurveId) {
			case 23:
				return 0;
			case 24:
				return 1;
			case 25:
				return 2;
			case 29:
				return 5;
			case 30:
				return 6;
			default:
				throw new SshException("Unknown TLS ECC curve id.");
		}
	}
}
