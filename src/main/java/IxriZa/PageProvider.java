package IxriZa;

/**
 * Where a paged command leaves the token of its next page. The host runs the statement again,
 * with the token as the parameter rows@next, for as long as a call leaves one.
 */
public class PageProvider {

    private String nextToken;

    public void setNextToken(String token) {
        nextToken = token;
    }

    public String getNextToken() {
        return nextToken;
    }
}
