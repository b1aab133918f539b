package securestorage;

/** Encrypts stored values. */
public interface StorageCipher {
    byte[] encrypt(byte[] input) throws Exception;
}
