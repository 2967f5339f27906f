/*
 * One table row: rowId maps to column id, plus externalId and themeId.
 */
package com.zennobex.keyboardview.theme.external;

public class ExternalThemeDbItem {
    public long rowId;

    public String externalId;

    public int themeId;
}
