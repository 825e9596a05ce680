package IxriZa;

public class CryptoOptionsHandler extends BaseCryptoHandler {
	CryptoOptions delegate;
	private String suffix = "";
	private boolean tempFile = false;

	public CryptoOptionsHandler(Object source, Object target) {
		super(source, target);
		delegate = new CryptoOptions(source, target);
	}

	@Override
	protected boolean useTempFile() {
		return tempFile;
	}

	public void setFlag(boolean flag) {
		delegate.setFlag(flag);
	}

	public void setAlgorithm(String name) {
		delegate.setAlgorithm(name);
	}

	public void setHashAlgorithm(String name) {
		delegate.setHashAlgorithm(name);
	}

	public void setUsePss(boolean flag) {
		delegate.setUsePss(flag);
	}
	
	/**
	 * A non-empty suffix is appended to the base name. suffix is never reassigned here, so
	 * super.getName() is what runs.
	 */
	@Override
	public String getName() {
		return suffix.length() > 0 ? getBaseName() + suffix
				: super.getName();
	}
	
	/**
	 * Without UseCryptoAPI or UseInternalSecurityAPI, options the delegate knows go only to the
	 * delegate, UseTempFile is kept locally, and the rest go to the base. With either of those two
	 * present, both the delegate and the base see the options.
	 */
	@Override
	protected String formatOption(OptionSet options) throws SshException {
		if (options.isEmpty()
				|| (!options.has("UseCryptoAPI") && !options
						.has("UseInternalSecurityAPI"))) {
			if (options.has("UseCryptoAPI")
					|| options.has("UseInternalSecurityAPI")
					|| options.has("UsePSS") || options.has("UseOAEP")
					|| options.has("RequirePSS")
					|| options.has("RequireOAEP")
					|| options.has("SMIMECapabilities")
					|| options.has("OAEPRSAHashAlgorithm")
					|| options.has("OAEPMGF1HashAlgorithm")
					|| options.has("OAEPParams")) {
				return delegate.handle(options);
			} else {
				if (options.has("UseTempFile")) {
					if (!options.isEmpty()) {
						// Setting stores the flag and returns an empty string; the other branch
						// reports the stored flag as text.
						tempFile = options.getFlag();
						return "";
					} else {
						return tempFile + "";
					}
				} else {
					return super.formatOption(options);
				}
			}
		}

		delegate.handle(options);
		return super.formatOption(options);
	}
}
