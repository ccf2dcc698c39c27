/*
 * Each processor reads its part of request.responseDoc and writes the results back onto the same
 * request.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest

/**
 * Applies one part of a provisioning response document to the request's settings.
 */
interface IProvisioningXmlProcessor {
    fun process(request: ProvisioningRequest)
}
