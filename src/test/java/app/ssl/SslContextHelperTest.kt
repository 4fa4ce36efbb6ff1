/*
 * Tests SslContextHelper and KeyMaterialReader with two PEM identities from Certs: the server's,
 * read from resources, and a client's generated with a 2048-bit RSA key. The first test checks PEM
 * parsing of certificate chains and keys. The second builds contexts from CA, certificate and key
 * streams and runs a real mutual-TLS handshake over loopback. In it the server trusts the client
 * certificate and requires it, and the client trusts whichever certificate the case passes.
 */
package app.ssl

import android.app.Application
import java.math.BigInteger
import java.net.InetAddress
import java.security.KeyException
import java.security.KeyPairGenerator
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.Date
import java.util.concurrent.Executors
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.x509.X509V3CertificateGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The test server's certificate (src/test/resources/certs, the test JVM's javax.net.ssl.trustStore) and a client's made here. */
object Certs {
    class Pem(val cert: String, val key: String) {
        /**
         * Parsed certificate, compared with what SslContextHelper.clientsIn returns.
         */
        val x509 = CertificateFactory.getInstance("X.509").generateCertificate(cert.byteInputStream())
    }

    val server = Pem(resource("server.pem"), resource("server.key"))
    val client = selfSigned("client")

    private fun resource(name: String) = Certs::class.java.getResource("/certs/$name")!!.readText()

    /**
     * Wraps DER bytes in PEM armour; the MIME encoder breaks the Base64 into lines.
     */
    private fun pem(type: String, der: ByteArray) =
        "-----BEGIN $type-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END $type-----\n"

    @Suppress("DEPRECATION")
    private fun selfSigned(cn: String): Pem {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val now = System.currentTimeMillis()
        val cert = X509V3CertificateGenerator().run {
            setSerialNumber(BigInteger.valueOf(now))
            setIssuerDN(X500Principal("CN=$cn"))
            setSubjectDN(X500Principal("CN=$cn"))
            setNotBefore(Date(now - 60_000))
            setNotAfter(Date(now + 86_400_000))
            setPublicKey(keys.public)
            setSignatureAlgorithm("SHA256withRSA")
            addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.dNSName, cn)))
            generate(keys.private)
        }
        return Pem(pem("CERTIFICATE", cert.encoded), pem("PRIVATE KEY", keys.private.encoded))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SslContextHelperTest {
    @Test
    fun pemChainAndPkcs8KeyReadAsDer() {
        // Text before the first PEM block must be skipped, and both certificates come back in
        // order.
        val chain = "bag attributes\n" + Certs.server.cert + "\n" + Certs.client.cert
        assertEquals(listOf(Certs.server.x509, Certs.client.x509), SslContextHelper.clientsIn(chain.byteInputStream()))
        val keyDer = Base64.getMimeDecoder().decode(Certs.server.key.lines().filter { !it.startsWith("-----") }.joinToString(""))
        // With a certificate ahead of the key, readKey returns only the key's DER. A stream with
        // no key, and a key labelled RSA PRIVATE KEY, both throw KeyException.
        assertArrayEquals(keyDer, KeyMaterialReader.readKey((Certs.server.cert + Certs.server.key).byteInputStream()))
        assertThrows(KeyException::class.java) { KeyMaterialReader.readKey(Certs.client.cert.byteInputStream()) }
        val pkcs1 = Certs.server.key.replace("PRIVATE KEY", "RSA PRIVATE KEY")
        assertThrows(KeyException::class.java) { KeyMaterialReader.readKey(pkcs1.byteInputStream()) }
    }

    private fun context(ca: Certs.Pem, own: Certs.Pem) = SslContextHelper.createSslContext(
        ca.cert.byteInputStream(), own.cert.byteInputStream(), own.key.byteInputStream())

    /** A mutual-TLS handshake on loopback between two contexts made from PEM; gives the client as the server saw it. */
    private fun handshake(clientTrusts: Certs.Pem, serverIs: Certs.Pem = Certs.server): String {
        val loopback = InetAddress.getLoopbackAddress()
        // Backlog 1 on loopback; the server context trusts the client certificate as its CA and
        // presents serverIs.
        val server = context(Certs.client, serverIs).serverSocketFactory.createServerSocket(0, 1, loopback) as SSLServerSocket
        server.needClientAuth = true
        val executor = Executors.newSingleThreadExecutor()
        try {
            // Accepts on another thread while this one connects, and yields the peer's subject
            // name once the server side of the handshake is done.
            val seen = executor.submit<String> { (server.accept() as SSLSocket).use { it.session.peerPrincipal.name } }
            (context(clientTrusts, Certs.client).socketFactory.createSocket(loopback, server.localPort) as SSLSocket).use {
                // A 10-second read timeout keeps the handshake from hanging if the other side
                // stalls.
                it.soTimeout = 10_000
                it.startHandshake()
            }
            return seen.get()
        } finally {
            // Closing the socket and interrupting the executor lets a failed case end even while
            // accept() is still waiting.
            server.close()
            executor.shutdownNow()
        }
    }

    @Test
    fun contextsTrustTheirCaAndPresentTheirChain() {
        // Trusting the server certificate succeeds, and the server saw CN=client. Trusting the
        // client certificate instead fails, as does a server presenting the client's certificate.
        assertEquals("CN=client", handshake(clientTrusts = Certs.server))
        assertThrows(SSLHandshakeException::class.java) { handshake(clientTrusts = Certs.client) }
        assertThrows(SSLHandshakeException::class.java) { handshake(clientTrusts = Certs.server, serverIs = Certs.client) }
    }
}
