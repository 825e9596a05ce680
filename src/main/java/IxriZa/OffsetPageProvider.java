package IxriZa;

/**
 * Pages by offset: from the page size and the start row the command gives it, each next page's
 * token is "<page>|<offset>", which parseToken reads back.
 */
public class OffsetPageProvider extends PageProvider {

    private int pageSize;
    private int startRow;
    private int page;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    @Override
    public void setNextToken(String token) {
        super.setNextToken(token == null ? null : page + "|" + (startRow + page++ * pageSize));
    }

    /**
     * The offset of a token, negative for a token that has none; its page index goes to index[0].
     */
    public static int parseToken(String token, int[] index) {
        String[] parts = StringUtil.split(token, '|');
        index[0] = StringUtil.toInt(parts[0], -1);
        return parts.length > 1 ? StringUtil.toInt(parts[1], -1) : -1;
    }
}
