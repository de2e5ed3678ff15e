package su.caltetia.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Passes a record only when the previous filter, if one is set, passes it. Null records never
 * pass.
 */
public class ChainFilter implements Filter {

    // filter consulted before this one; null means no earlier filter
    private Filter previousInChain;

    public ChainFilter() {
    }

    public ChainFilter(final Filter inChain) {
        previousInChain = inChain;
    }

    /**
     * Rejects null records; otherwise passes the record if the previous filter
     * in the chain does, or if there is no previous filter.
     * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
     */
    @Override
    public boolean isLoggable(LogRecord record) {
        if (null == record) {
            return false;
        }
        return previousInChain == null || previousInChain.isLoggable(record);
    }

    /**
     * Replaces the earlier filter. Null makes this filter the start of the chain.
     */
    public void setPreviousInChain(final Filter inChain) {
        previousInChain = inChain;
    }
}
