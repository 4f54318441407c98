/*
 * Renders the third setup step: a section title, a 10 dp gap, and a full-width secondary button
 * that calls onPickImages. The button stays usable while images are already selected, so the user
 * can pick again. It is disabled only while loading. A private helper chooses the button's label
 * from the loading flag and the selection size.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmissionSetupPickButtonItem(
    private val loading: Boolean,
    private val onPickImages: () -> Unit,
    private val selectedImages: List<SelectedSubmissionImage>
) {
    @Composable
    fun LazyItemScope.invoke() {
        SectionTitle("3. 选择材料图片", "选择后会检查清晰度、格式与文件大小")
        Spacer(Modifier.height(10.dp))
        ProSecondaryButton(
            onClick = onPickImages,
            enabled = !loading,
            modifier = Modifier.fillMaxWidth()
        ) {
            SubmissionSetupPickButtonContent(
                loading = loading,
                selectedImages = selectedImages
            )
        }
    }
}

@Composable
private fun SubmissionSetupPickButtonContent(
    loading: Boolean,
    selectedImages: List<SelectedSubmissionImage>
) {
    // The branches are checked in order, so the loading label wins even when images are already
    // selected. When not loading, an empty list gets the plain pick label. Three selected images
    // give the re-pick label with the count 3.
    Text(
        when {
            loading -> "正在读取图片"
            selectedImages.isEmpty() -> "选择图片"
            else -> "重新选择图片（已选 ${selectedImages.size} 张）"
        }
    )
}
