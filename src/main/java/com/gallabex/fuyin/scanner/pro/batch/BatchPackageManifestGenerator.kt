/*
 * Builds a manifest from a job: names come from BatchFileNameGenerator, pages keep job order with
 * SKIPPED ones dropped, and each entry keeps its page's status and deduplicated quality messages.
 */
package com.gallabex.fuyin.scanner.pro.batch

object BatchPackageManifestGenerator {
    fun create(
        job: BatchJob,
        policy: BatchNamingPolicy,
        generatedAtEpochMillis: Long,
    ): BatchPackageManifest {
        // Rejects a generation time earlier than the job's last update.
        require(generatedAtEpochMillis >= job.updatedAtEpochMillis) {
            "清单生成时间不能早于任务更新时间"
        }

        // Keyed by page id, so a repeated id keeps only the last name; a page with no name makes
        // requireNotNull throw IllegalArgumentException.
        val names = BatchFileNameGenerator.generate(job, policy).associateBy { it.pageId }
        val entries = job.orderedPages
            .filter { it.status != BatchPageStatus.SKIPPED }
            .map { page ->
                BatchManifestEntry(
                    pageId = page.id,
                    fileName = requireNotNull(names[page.id]).fileName,
                    status = page.status,
                    qualityMessages = page.qualityIssues
                        .map { issue -> issue.message }
                        .distinct(),
                )
            }
        return BatchPackageManifest(
            jobId = job.id,
            jobTitle = job.title,
            generatedAtEpochMillis = generatedAtEpochMillis,
            entries = entries,
        )
    }
}
