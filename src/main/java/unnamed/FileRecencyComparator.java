/*
 * Orders files newest first by lastModified; equal times compare as 0, and the raw Comparator
 * casts both arguments to File.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileRecencyComparator implements Comparator {
    FileRecencyComparator() {
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        final File first= (File)lhs;
        final File second = (File)rhs;
        int res=0;

        // -1 when the first file is newer, so sorting places it earlier.
        if (first.lastModified() > second.lastModified())
        {
            res = -1;
        }
        else if (first.lastModified() < second.lastModified())
        {
            res = 1;
        }

        return res;
    }
}
