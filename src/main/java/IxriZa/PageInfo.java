package IxriZa;

/**
 * What a paged statement keeps between its calls, such as the open response.
 */
public class PageInfo extends java.util.HashMap<String, Object> {
}
