/*
 * Round-trips generated files through DratevanFileSecurity.encryptFile and decryptFile inside a
 * TemporaryFolder, for lengths of 4099 and 10 bytes. Each round trip checks that the decrypted
 * bytes equal the input, and the longer one also checks that the encrypted file differs from it.
 */
package dratevan.device.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DratevanFileSecurityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Encrypts and decrypts a file of the given length, and returns the encrypted bytes. */
    private byte[][] roundTrip(int length) throws Exception {
        byte[] original = new byte[length];
        for (int i = 0; i < length; i++) {
            // The pattern mixes two terms so bytes do not simply repeat; for example, i = 7 gives
            // 91 + 1 = 92.
            original[i] = (byte) (i * 13 + i / 7);
        }
        // File names carry the length so that several calls in one test do not clash, since
        // newFile throws if the file already exists.
        File source = folder.newFile("source" + length);
        File encrypted = new File(folder.getRoot(), "encrypted" + length);
        File decrypted = new File(folder.getRoot(), "decrypted" + length);
        Files.write(source.toPath(), original);

        assertTrue(DratevanFileSecurity.encryptFile(source.getPath(), encrypted.getPath()));
        assertTrue(DratevanFileSecurity.decryptFile(encrypted.getPath(), decrypted.getPath()));
        assertArrayEquals(original, Files.readAllBytes(decrypted.toPath()));
        return new byte[][] { original, Files.readAllBytes(encrypted.toPath()) };
    }

    @Test
    public void encryptThenDecryptGivesTheFileBack() throws Exception {
        byte[][] originalAndEncrypted = roundTrip(4099);
        // Arrays.equals is false when contents or lengths differ, so this only asserts that the
        // encrypted file is not the plaintext unchanged.
        assertFalse(Arrays.equals(originalAndEncrypted[0], originalAndEncrypted[1]));
    }

    @Test
    public void aFileShorterThan25BytesRoundTrips() throws Exception {
        roundTrip(10);
    }
}
