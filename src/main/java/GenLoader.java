/**
 * Reads the game's own {@code .gen} mesh resource: decimal integers
 * separated by white space.  First the vertex count n, then n vertices
 * of five values, x y z u v, then the index count m and m indices into
 * those vertices.  With m = 0 the vertices are a triangle list;
 * otherwise they are a pool and the indices pick the triangles'
 * vertices from it.
 */
final class GenLoader {

    /**
     * Fills the model from the resource at {@code path}; false, with
     * nothing set, when it is missing or malformed.
     */
    public static boolean loadGen(String path, Model3D model) {
        try {
            String[] values = new String(ResourceLoader.open(path)).trim().split("\\s+");
            int n = Integer.parseInt(values[0]);
            // The index count sits right after the 5n vertex values; too few values throws into
            // the catch.
            int m = Integer.parseInt(values[1 + n * 5]);
            // Exactly two counts, 5n vertex values and m indices; extra or missing values reject
            // the file.
            if (values.length != 2 + n * 5 + m)
                return false;
            short[] positions = new short[n * 3];
            short[] uv = new short[n * 2];
            for (int k = 0; k < n * 3; ++k)
                positions[k] = Short.parseShort(values[1 + k / 3 * 5 + k % 3]);
            for (int k = 0; k < n * 2; ++k)
                uv[k] = Short.parseShort(values[4 + k / 2 * 5 + k % 2]);
            int[] indices = new int[m];
            // An index outside the pool rejects the file before anything is set.
            for (int k = 0; k < m; ++k)
                if ((indices[k] = Integer.parseInt(values[2 + n * 5 + k])) < 0 || indices[k] >= n)
                    return false;
            if (m == 0)
                model.setGeometry(positions, uv);
            else
                model.setIndexedGeometry(positions, uv, indices);
            return true;
        } catch (Exception e) {
            // Missing resource, a value that is not a number, or too few values.
            return false;
        }
    }
}
