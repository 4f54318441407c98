package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.moss
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.ui.theme.ink

// Paper card showing a submission candidate's file name, format, page count and size.
@Composable
fun SubmissionCandidatePanel(candidate: SubmissionCandidate, modifier: Modifier = Modifier) {
    // A blank file name falls back to a fixed placeholder label. listOfNotNull drops the size when
    // fileSizeBytes is null, so no stray " · " separator is left; format and page count always
    // appear, even with zero pages. The icon has no content description because the text beside it
    // carries the information. weight(1f) confines the column to the leftover width, so a long
    // name ellipsizes on one line.
    Surface(modifier.fillMaxWidth(), RoundedCornerShape(18.dp), paper) { Row(Modifier.padding(16.dp), verticalAlignment=Alignment.CenterVertically) { Surface(Modifier.size(44.dp), RoundedCornerShape(13.dp), jadeSoft) { Icon(Icons.Rounded.Description,null,Modifier.padding(12.dp),moss) }; Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(candidate.fileName.ifBlank{"未命名材料"},color=ink,style=MaterialTheme.typography.titleMedium,maxLines=1,overflow=TextOverflow.Ellipsis); Text(listOfNotNull(candidate.format.name,"${candidate.pages.size} 页",candidate.fileSizeBytes?.let(::formatBytes)).joinToString(" · "),color=inkMuted,style=MaterialTheme.typography.bodyMedium) } } }
}
