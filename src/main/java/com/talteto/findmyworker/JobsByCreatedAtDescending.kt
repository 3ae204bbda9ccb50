package com.talteto.findmyworker

import com.talteto.findmyworker.data.model.JobPost

/** नवीन jobs प्रथम. */
private class JobsByCreatedAtDescending : Comparator<JobPost> {
    /**
     * Arguments are swapped, so a larger createdAt sorts first; equal timestamps compare 0.
     */
    override fun compare(a: JobPost, b: JobPost) = b.createdAt.compareTo(a.createdAt)
}
