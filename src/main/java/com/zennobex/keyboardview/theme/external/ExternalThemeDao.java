/*
 * Declares storage for external-theme id rows: insert any number of rows, and read them all back.
 */
package com.zennobex.keyboardview.theme.external;

import java.util.List;

/**
 * The theme ids given to external themes, one row per externalId.
 */
public abstract class ExternalThemeDao {

    public abstract long[] insert(ExternalThemeDbItem... items);

    public abstract List<ExternalThemeDbItem> getAll();
}
