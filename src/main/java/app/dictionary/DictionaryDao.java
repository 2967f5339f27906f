/*
 * Abstract persistence contract for DictionaryItem records: bulk read, id listing, variadic
 * insert, and deletion of all records or by id.
 */
package app.dictionary;

import com.zennobex.common.domain.DictionaryItem;

import java.util.List;

public abstract class DictionaryDao {
    abstract public List<DictionaryItem> getAll();

    abstract public void insert(DictionaryItem... items);

    abstract public List<Integer> getAllIds();

    abstract public void deleteAll();

    abstract public void deleteById(int id);
}
