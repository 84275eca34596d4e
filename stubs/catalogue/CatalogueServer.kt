// Stand-in for the catalogue server: okhttp's MockWebServer on this machine serves the files of this folder
// (contents.json and the thumbnails that it names) at the address that the catalogue.url setting gives.
package stubs

import java.io.File

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object CatalogueServer {
    fun start(): MockWebServer {
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val file = File("stubs/catalogue", request.path.trimStart('/'))
                return if (file.isFile) MockResponse().setBody(Buffer().write(file.readBytes()))
                else MockResponse().setResponseCode(404)
            }
        })
        server.start(java.net.URL(System.getProperty("catalogue.url")).port)
        return server
    }
}
