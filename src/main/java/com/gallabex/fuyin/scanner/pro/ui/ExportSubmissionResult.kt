/*
 * Packages the user's selected submission images into an export: each selected image becomes a
 * numbered package source, and these go with the preset, candidate and check result to a new
 * SubmissionPackageExporter, whose receipt is returned.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPackageExporter
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPackageReceipt
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

/**
 * The selection is read once at call time, and numbers start at 1 in list order, so three images
 * become sources 1, 2 and 3.
 */
private suspend fun exportSubmissionResult(
    context: Context,
    preset: SubmissionPreset,
    candidate: SubmissionCandidate,
    result: SubmissionCheckResult,
    selectedImages: MutableState<List<SelectedSubmissionImage>>,
): SubmissionPackageReceipt = SubmissionPackageExporter(context).export(
    selectedImages.value.mapIndexed { index, image -> image.toPackageSource(index + 1) },
    preset,
    candidate,
    result,
)
