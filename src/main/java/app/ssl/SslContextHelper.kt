/*
 * Builds an SSLContext from PEM-style streams. Client certificates and an unencrypted RSA private
 * key, if both are given, go into an in-memory KeyStore that feeds a KeyManagerFactory. CA
 * certificates, if given, go into a second store that feeds a TrustManagerFactory. Both streams
 * are parsed by clientsIn, which closes them. Any manager array left null is passed as null to
 * SSLContext.init, so the platform defaults apply for that side.
 */
package app.ssl

import app.dispatch.log.Logger
import app.util.SdkVersionChecker
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.EncryptedPrivateKeyInfo
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

object SslContextHelper {
    /**
     * Used as the KeyManagerFactory algorithm name, not as a certificate format, because clientsIn
     * always uses "X.509". This field is read on each call, so a change affects later contexts.
     */
    var certificateType = "X509"
    var protocol = "TLS"

    /**
     * Creates an SSL context.
     *
     * @param caStream     the ca stream
     * @param clientsProvider the clients input stream
     * @param key    the key
     * @return the ssl context
     */
    fun createSslContext(
        caStream: InputStream?,
        clientsProvider: InputStream?,
        key: InputStream?
    ): SSLContext {
        // clientsProvider 指签名后的证书链
        var keyManagers: Array<KeyManager>? = null

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null initialises an empty in-memory store, and entries can only be set
        // after this.
        keyStore.load(null, null)

        // loadClients
        val keyManagerFactory = KeyManagerFactory.getInstance(certificateType)
        // Client authentication is set up only when both streams are present. With only one of
        // them, keyManagers stays null.
        if (clientsProvider != null && key != null) {
            // The same char array must protect the key entry and unlock it in
            // keyManagerFactory.init below. If they differ, init fails.
            val clientPassword = "meiyoumima"
            val password = clientPassword.toCharArray()

            val chains = clientsIn(clientsProvider)
            for (i in chains.indices) {
                val alias = "client$i"
                Logger.log("SslContextHelper", "set client " + i + " as " + alias)
                // Each chain certificate is also stored as a certificate entry named client0,
                // client1 and so on.
                keyStore.setCertificateEntry(alias, chains[i])
            }

            key.use { stream ->
                val keyData = KeyMaterialReader.readKey(stream)
                // A null password selects the unencrypted PKCS#8 branch of toKeySpec.
                val keySpec = toKeySpec(null, keyData)

                // Before Android P the RSA KeyFactory is requested from the provider named "BC".
                // From P on, the default provider is used.
                val kf =
                    if (SdkVersionChecker.INSTANCE.isAndroidPOrLater()) KeyFactory.getInstance("RSA") else KeyFactory.getInstance(
                        "RSA", "BC"
                    )
                val privateKey = kf.generatePrivate(keySpec)

                // KeyStore treats the first array element as the certificate for this key, so the
                // chain stream must list the leaf certificate first.
                keyStore.setKeyEntry("key", privateKey, password, chains.toTypedArray())
                Logger.log("SslContextHelper", "set privateKey & clients(${chains.size})")
            }
            keyManagerFactory.init(keyStore, password)
            keyManagers = keyManagerFactory.keyManagers
        }


        // loadCa
        var trustManagers: Array<TrustManager>? = null
        // CA certificates go into their own store, named ca0, ca1 and so on, so the client key
        // entries never become trust anchors.
        if (caStream != null) {
            val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
            trustStore.load(null, null)
            val chains = clientsIn(caStream)
            for (i in chains.indices) {
                val alias = "ca$i"
                Logger.log("SslContextHelper", "set ca " + i + " as " + alias)
                trustStore.setCertificateEntry(alias, chains[i])
            }

            val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
            trustManagerFactory.init(trustStore)
            trustManagers = trustManagerFactory.trustManagers
        }


        // createSslContext
        val sslContext = SSLContext.getInstance(protocol)
        // A fresh SecureRandom is created for each context.
        sslContext.init(keyManagers, trustManagers, SecureRandom())
        return sslContext
    }

    /**
     * Reads the certificates in the stream into a list of X509Certificate objects.
     *
     * @param stream InputStream with one or more certificates
     * @return a List<> of X509Certificates
     */
    @Throws(CertificateException::class)
    fun clientsIn(stream: InputStream): List<X509Certificate> {
        val certificates = ArrayList<X509Certificate>()
        // use closes the caller's stream even if parsing throws. Each item is one certificate's
        // encoded bytes, and a stream with three certificates yields a list of three.
        stream.use {
            for (item in KeyMaterialReader.readCertificates(stream)) {
                val derStream = BufferedInputStream(ByteArrayInputStream(item))
                val cf = CertificateFactory.getInstance("X.509")
                val cert = cf.generateCertificate(derStream) as X509Certificate
                certificates.add(cert)
            }
        }

        return certificates
    }

    /**
     * 获得 PKCS8EncodedKeySpec
     *
     * @param password secret key for un-encrypt the key
     * @param privateKeyData private key data
     * @return PKCS8EncodedKeySpec object
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        NoSuchPaddingException::class
    )
    /**
     * If password is non-null, the data must be a DER EncryptedPrivateKeyInfo. Its algName selects
     * both the PBE SecretKeyFactory and the Cipher that decrypts it. createSslContext always
     * passes null.
     */
    fun toKeySpec(password: CharArray?, privateKeyData: ByteArray?): PKCS8EncodedKeySpec? {
        // Unencrypted key
        if (password == null) {
            return PKCS8EncodedKeySpec(privateKeyData)
        } else {
            // Decrypt the encrypted key
            val pinfo = EncryptedPrivateKeyInfo(privateKeyData)
            val factory = SecretKeyFactory.getInstance(pinfo.algName)
            val pbeKeySpec = PBEKeySpec(password)
            val secret = factory.generateSecret(pbeKeySpec)
            val cipher = Cipher.getInstance(pinfo.algName)
            cipher.init(Cipher.DECRYPT_MODE, secret, pinfo.algParameters)
            return pinfo.getKeySpec(cipher)
        }
    }
}
