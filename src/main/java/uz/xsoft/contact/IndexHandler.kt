package uz.xsoft.contact

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

// GET handler of the application module; its text comes from a lazily invoked provider
internal class IndexHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        // ApiDescription is invoked to produce the plain-text body of this response.
        context.call.respondText(provider = ApiDescription())
    }
}
