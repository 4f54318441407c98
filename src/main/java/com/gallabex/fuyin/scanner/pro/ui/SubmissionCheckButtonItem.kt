/*
 * Renders one lazy-list item that explains the code-package check and offers the button that
 * starts it. A white rounded card holds a bold heading and a smaller explanatory line. Below a 14
 * dp gap comes a full-width action button that calls onCheck. The item keeps no state, so the
 * caller must pass the current selection and loading flag on each composition.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gallabex.fuyin.scanner.ui.theme.jadeDeep
import com.gallabex.fuyin.scanner.ui.theme.textSoft

internal class SubmissionCheckButtonItem(
    private val selectedImages: List<SelectedSubmissionImage>,
    private val loading: Boolean,
    private val onCheck: () -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        Surface(
            color = Color.White,
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(Modifier.padding(14.dp)) {
                Text("码包检查", fontWeight = FontWeight.Black, color = jadeDeep)
                Text(
                    "检查码包合格后才允许去投递，避免码包不合格、排队后才发现与预期结果不同。",
                    color = textSoft,
                    fontSize = 13.sp
                )
            }
        }
        Spacer(Modifier.height(14.dp))
        // The button is enabled only when both conditions hold. With three images selected and
        // loading false it is enabled. With no images selected, or with loading true, it is
        // disabled.
        ProActionButton(
            onClick = onCheck,
            enabled = selectedImages.isNotEmpty() && !loading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("开始码包检查")
        }
    }
}
