/*
 * Checks Model3D by its fields after load, applyAppearance and setRenderMode. The resources named
 * here are read from the class path. load is expected to try a figure first and otherwise a .gen
 * mesh, with figure or vertices and uvs showing which was taken. The checksum covers the positions
 * as read, in pool order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.Texture;
import java.util.Arrays;
import org.junit.Test;

public class Model3DTest {

    private static Model3D loaded(String name) {
        Model3D model = new Model3D();
        model.load(name);
        return model;
    }

    @Test
    public void loadTriesTheFigureThenTheGenAndNeitherLeavesNoFigure() {
        Model3D model = loaded("fig");
        assertNotNull(model.figure);
        assertNull(model.vertices);
        // Loading again on the same model is expected to clear the figure from the earlier load.
        model.load("none");
        assertNull(model.figure);
        assertNull(model.vertices);
        // box.mbac is not a figure, so box.gen is read.
        model = loaded("box");
        assertNull(model.figure);
        // box's six indices make two triangles.
        assertEquals(2, model.faceCount);
    }

    @Test
    public void genFillsATriangleListOrAnIndexedPool() {
        Model3D car = loaded("car");
        assertEquals(4, car.faceCount);
        // 36 position values are 12 vertices, or 4 triangles of a plain triangle list.
        assertEquals(36, car.vertices.length);
        assertArrayEquals(new int[] { -20, 0, -40, 0, 0, 40 }, Arrays.copyOf(car.vertices, 6));
        assertArrayEquals(new int[] { 0, 0, 32, 63 }, Arrays.copyOf(car.uvs, 4));
        Model3D box = loaded("box");
        // The pool's vertices are (0,0,0), (10,0,0), (10,0,10) and (0,0,10); the indices 0,1,2 and
        // 0,2,3 expand them to these 18 values.
        assertArrayEquals(new int[] { 0, 0, 0, 10, 0, 0, 10, 0, 10, 0, 0, 0, 10, 0, 10, 0, 0, 10 }, box.vertices);
        assertArrayEquals(new int[] { 0, 0, 63, 0, 63, 63, 0, 0, 63, 63, 0, 63 }, box.uvs);
        short[] pool = { 0, 0, 0, 10, 0, 0, 10, 0, 10, 0, 0, 10 };
        // The pool holds the 12 values read, not the 18 expanded ones.
        assertEquals(ResourceCache.checksumOf(pool), box.checksum);
        short[] swapped = { 10, 0, 0, 0, 0, 0, 10, 0, 10, 0, 0, 10 };
        // Swapping the first two vertices changes the checksum, as it depends on order.
        assertTrue(ResourceCache.checksumOf(swapped) != box.checksum);
    }

    @Test
    public void aMalformedGenSetsNothing() {
        // broken.gen has an index past its pool.
        Model3D model = loaded("broken");
        // GenLoader rejects an index of n or more before any geometry is set.
        assertNull(model.vertices);
        assertEquals(0, model.faceCount);
    }

    @Test
    public void appearanceTextureGoesOnTheFigureOrIsKept() {
        Appearance appearance = new Appearance();
        appearance.textureHolder = new TextureHolder();
        Texture texture = appearance.textureHolder.texture = new Texture();
        Model3D figure = loaded("fig");
        figure.applyAppearance(appearance);
        assertSame(texture, figure.figure.getTexture());
        assertNull(figure.texture);
        Model3D raw = loaded("car");
        raw.applyAppearance(appearance);
        assertSame(texture, raw.texture);
        // The same holder binds nothing again.
        appearance.textureHolder.texture = new Texture();
        raw.applyAppearance(appearance);
        // The texture of a holder already applied is not bound again.
        assertSame(texture, raw.texture);
    }

    @Test
    public void renderModeSetsAttributesAndTransparency() {
        Model3D model = loaded("car");
        // The low byte steps by 0x20 per mode, 0x10 to 0x70; mode 4 is expected to give mode 3's
        // value, and every mode but 0 turns transparency on.
        int[] attributes = { 0x3003010, 0x3003030, 0x3003050, 0x3003070 };
        for (int mode = 0; mode < 4; ++mode) {
            model.setRenderMode(mode);
            assertEquals(attributes[mode], model.attributes);
            assertEquals(mode != 0, model.effect.isTransparency());
        }
        model.setRenderMode(4);
        assertEquals(0x3003070, model.attributes);
    }
}
