/*
 * Finds PEM blocks whose END label repeats the BEGIN label, keeps those whose label passes a test,
 * and MIME-decodes each body into DER bytes.
 */
package app.ssl

import java.io.InputStream
import java.security.KeyException
import java.util.Base64

/**
 * Reads PEM key material into DER: every certificate of a chain, and a PKCS#8 private key.
 */
object KeyMaterialReader {
    private val pemBlock = Regex("-----BEGIN ([A-Z0-9 ]+)-----([A-Za-z0-9+/=\\s]*)-----END \\1-----")

    private fun blocks(stream: InputStream, type: (String) -> Boolean): List<ByteArray> =
        pemBlock.findAll(String(stream.readBytes(), Charsets.US_ASCII))
            .filter { type(it.groupValues[1]) }
            .map { Base64.getMimeDecoder().decode(it.groupValues[2]) }
            .toList()

    fun readCertificates(stream: InputStream): List<ByteArray> = blocks(stream) { it == "CERTIFICATE" }

    /**
     * The label must equal PRIVATE KEY exactly, so a lone RSA PRIVATE KEY block throws
     * KeyException.
     */
    fun readKey(stream: InputStream): ByteArray =
        blocks(stream) { it == "PRIVATE KEY" }.firstOrNull() ?: throw KeyException("no PEM private key found")
}
