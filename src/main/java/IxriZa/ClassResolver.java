package IxriZa;

class ClassResolver implements ResolverListener {
	private FallbackResolver fallbackLoader;
	private ClassLocator classLocator;

	public ClassResolver(FallbackResolver fallbackLoader,
			ClassLocator classLocator) {
		super();
		this.fallbackLoader = fallbackLoader;
		this.classLocator = classLocator;
	}

	@Override
	public void declareClass(String name, String parent,
			String source) throws ParseException2 {

	}

	/**
	 * The class locator is tried first, with the slash form of the name. The fallback resolver
	 * answers, with the same mode, when there is no locator or it finds nothing.
	 */
	@Override
	public ResolvedClass resolveClass(String className, int mode)
			throws ParseException2 {
		if (classLocator != null) {
			Class c = classLocator.findClass(className.replace('.', '/'));
			if (c != null) {
				ResolvedClass resolvedClass = new ResolvedClass();
				resolvedClass.type = c;
				return resolvedClass;
			}
		}

		return fallbackLoader.resolveClass(className, mode);
	}
}
