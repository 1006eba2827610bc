/*
 * Decrypts a Base64 payload with AES in CBC mode. The first 16 decoded bytes are the IV and the
 * rest is ciphertext. The key is also Base64. The padding is stripped and the plaintext is read as
 * UTF-8.
 */
package app.galvilix.sdk

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun decrypt(dataToDecryptB64: String, key: String): String {

    val dataToDecrypt: ByteArray = Base64.getMimeDecoder().decode(dataToDecryptB64)

    val ivBytes = ByteArray(16)
    // A payload shorter than 16 bytes gives a negative size here and throws.
    val cipherBytes = ByteArray(dataToDecrypt.size - ivBytes.size)

    System.arraycopy(dataToDecrypt, 0, ivBytes, 0, ivBytes.size)
    System.arraycopy(dataToDecrypt, ivBytes.size, cipherBytes, 0, cipherBytes.size)

    // decrypt
    val keyBytes = Base64.getMimeDecoder().decode(key)

    val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
    // The decoded key must be 16, 24 or 32 bytes long, or init throws.
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(ivBytes))
    val cipherText = cipher.doFinal(cipherBytes)

    return String(cipherText, Charsets.UTF_8)
}
