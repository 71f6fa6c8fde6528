/*
 * Declares the operations on stored BookEntity rows: bulk insert, live observation, one-shot read
 * and delete all.
 */
package billing;

import androidx.lifecycle.LiveData;

import java.util.List;

import model.BookEntity;

public interface OneTimeStatusDao {

    void insert(List<BookEntity> books);

    LiveData<List<BookEntity>> observeAll();

    void deleteAll();

    List<BookEntity> getAll();
}
