package IxriZa;

/**
 * Gives access to the object behind a proxy.
 */
public interface ProxyWrapper {

	public <T> T getImpl();

	public boolean isProxyFor(Class<?> iface);
}
