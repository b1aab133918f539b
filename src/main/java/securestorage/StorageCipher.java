package securestorage;

/** Encrypts stored values and decrypts them again. */
public interface StorageCipher {
    byte[] encrypt(byte[] input) throws Exception;

    byte[] decrypt(byte[] input) throws Exception;
}
