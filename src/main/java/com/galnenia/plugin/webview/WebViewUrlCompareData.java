/*
 * Holds one URL pattern and its match mode; the plugin tests each navigation against a list of
 * these and removes an entry by pattern and mode.
 */
package com.galnenia.plugin.webview;

class WebViewUrlCompareData {
    private String m_compareURL;
    private int m_compareType;

    WebViewUrlCompareData(String compareURL, int compareType) {
        m_compareURL = compareURL;
        m_compareType = compareType;
     }

    boolean Compare(String targetURL) {
        // A null URL and any mode other than 1 to 4 never match.
        if (targetURL == null) return false;
        boolean result = false;
        switch(m_compareType) {
            case 1:// exact match
                result = targetURL.equals(m_compareURL);
                break;
            case 2:// prefix match
                result = targetURL.startsWith(m_compareURL);
                break;
            case 3:// suffix match
                result = targetURL.endsWith(m_compareURL);
                break;
            case 4:// regular expression match
                // matches needs the whole URL to fit the expression, not just part of it.
                result = targetURL.matches(m_compareURL);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Both the pattern text and the mode must be identical.
     */
    boolean Equal(String URL, int compareType) {
        return (m_compareURL.equals(URL) && (m_compareType == compareType));
    }
}
